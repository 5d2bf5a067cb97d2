/*
 * Supplies the content types to watch and receives a call when that content changes.
 */
package ru.pelraro.data.dao;

/**
 * Hears of changes to the content of the given types (content MIME types of the mail provider).
 */
public interface ContentObserver {
    String[] getContentTypes();

    void onContentChanged();
}
