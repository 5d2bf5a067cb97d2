/*
 * A screen takes a snackbar message and returns false when the message was not shown;
 * SnackCallback reports when the message appears and when it goes away.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * A screen that can show the app's snackbar: reports, undo offers and sending states are handed
 * to it. Not to be confused with ru.pelraro.ui.FolderLoginListener, which receives the result of
 * a folder password prompt.
 */
public interface FolderLoginListener {

    /**
     * Returns false when the screen cannot show the message now.
     */
    boolean showSnackbar(SnackbarMessage message);

    /**
     * Told when a snackbar message appears and when it goes away.
     */
    interface SnackCallback {
        void onDismissed();

        void onShown();
    }
}
