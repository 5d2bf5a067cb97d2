/*
 * A single-method callback that receives the id of the folder whose card was clicked.
 */
package ru.pelraro.ui.fragments;

/**
 * Told about a folder card of an ad carousel.
 */
public interface FolderClickListener {
    void onFolderClick(long folderId);
}
