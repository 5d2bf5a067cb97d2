package ru.pelraro.ui.fragments;

/**
 * Told about the folder cards of an ad carousel: seen on screen, and clicked.
 */
public interface FolderClickListener {
    void onFolderViewed(long folderId);

    void onFolderClick(long folderId);
}
