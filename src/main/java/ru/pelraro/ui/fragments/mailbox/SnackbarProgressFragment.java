/*
 * Implements the snackbar part of FolderLoginListener for its subclasses. Messages go into the
 * view returned by getCoordinatorLayout, through one SnackbarUpdater that is kept for the life of
 * that view.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.logic.content.SnackbarUpdater;

/**
 * The mail list screen's layer between the advertising list and the folder list fragment; the
 * folder list (MailsFragment) is its only kind. It shows the snackbar messages of the list (undo
 * offers, sending states, reports) over its coordinator layout.
 */
public abstract class SnackbarProgressFragment extends BaseAdvertisingFragment implements FolderLoginListener {

    private SnackbarUpdater snackbarUpdater;

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        View container = getCoordinatorLayout();
        if (!(container instanceof ViewGroup)) {
            // False reports that nothing was shown.
            return false;
        }
        // Created on the first message and reused after that, so later messages go through the
        // same updater.
        if (snackbarUpdater == null) {
            snackbarUpdater = new SnackbarUpdater((ViewGroup) container, LayoutInflater.from(getContext()), getContext());
        }
        snackbarUpdater.showMessage(message);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Dropped together with the view, so the next view gets an updater bound to its own
        // container and not to the destroyed one.
        snackbarUpdater = null;
        super.onDestroyView();
    }
}
