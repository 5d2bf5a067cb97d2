/*
 * Declares what a file picker screen must offer: showing progress, errors, emptiness and selection
 * state, opening the picker, saving and restoring state through a Bundle, and loading thumbnails
 * into any View type through a typed callback. Nested interfaces describe the permission checks,
 * the callbacks fired as items load and the selection changes, and the few facts a file entry
 * exposes.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ru.pelraro.filemanager.loaders.ThumbnailCallback;
import ru.pelraro.logic.content.Permission;

public interface FilePickerView {
    void notifyDataChanged();

    void openPicker();

    void confirmSelection();

    void showError();

    void hideProgress();

    void clearSelection();

    void finish();

    void showPermissionRationale();

    void updateActionBar();

    void showEmpty();

    void onAttachRequested();

    void showProgress();

    void onItemCountChanged(int thumbnailsCount);

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedState);

    <T extends View> void loadThumbnail(ThumbnailViewModel item, T view, int imageWidth, int imageHeight, ThumbnailCallback<T> callback);

    void onPermissionsResult(String[] permissions, int[] grantResults);

    /**
     * Lets the picker ask whether a Permission is held and be told once it is granted.
     */
    interface PermissionListener {
        boolean hasPermission(Permission permission);

        void onPermissionGranted(Permission permission);
    }

    /**
     * Item selection is reported by position, and the overall totals arrive as a SelectionSummary.
     */
    interface FilePickerCallbacks {
        void onItemsLoaded(List<ThumbnailViewModel> data);

        void onDataLoaded();

        void onSelectionChanged(SelectionSummary selectionSummary);

        void onPermissionRequired(Permission permission);

        void onSelectionModeChanged(boolean isSelectionModeActive);

        void onItemSelected(int position);

        void onItemDeselected(int position);
    }

    interface FileItemInfo {
        boolean isDirectory();

        boolean isImage();

        String getName();

        String getPath();
    }
}
