/*
 * Declares the operations a mail reading view offers: navigation by direction, opening and
 * checking messages by id, scrolling, reloading, errors and removal.
 */
package ru.pelraro.ui.readmail;

public interface ReadMailView {

    int computeIndex(boolean direction);

    boolean hasMessage(String mailId);

    void openMessage(String mailId);

    void scrollToTop();

    void reloadContent();

    void showError(String errorText);

    void removeMessage(String objectId);
}
