/*
 * On a confirmed clean it adds a CleanFolderDialog for the stored folder id, then lets
 * ConfirmDialog send the positive result to the target.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import com.my.mail.R;

/**
 * Asks whether all mail of a folder (spam, trash) is to be deleted, and cleans it on yes; the
 * target hears the answer.
 */
public class ClearFolderConfirmDialog extends ConfirmDialog {

    public static ClearFolderConfirmDialog newInstance(long folderId) {
        ClearFolderConfirmDialog dialog = new ClearFolderConfirmDialog();
        Bundle args = createArguments(R.string.clear_folder_title, R.string.clear_folder_message, R.string.delete, R.string.cancel);
        args.putLong("folder", folderId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onDeletionConfirmed() {
        // The clean dialog is added before super sends the positive result, so the clean starts
        // whatever the target does with the answer.
        getFragmentManager().beginTransaction()
                .add(CleanFolderDialog.newInstance(getArguments().getLong("folder")), "clean_folder_progress")
                .commitAllowingStateLoss();
        super.onDeletionConfirmed();
    }
}
