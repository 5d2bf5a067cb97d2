/*
 * A static-only factory that keeps callers away from the concrete dialog class: it hands the title
 * and maximum to MessageDialog.newInstance.
 */
package ru.pelraro.ui.dialogs;

/**
 * Makes the progress dialog of a download whose size is known, cancelling the download when
 * the user cancels the dialog.
 */
public final class ProgressDialogFactory {

    private ProgressDialogFactory() {
    }

    public static CancellableProgressDialog createProgressDialog(String title, int max) {
        return MessageDialog.newInstance(title, max);
    }
}
