/*
 * newInstance packs the texts and the folder into the arguments; on confirmation,
 * onDeletionConfirmed adds a DeleteFolderProgress dialog for that folder, which takes over this
 * dialog's target, so the result reaches the same fragment.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.dialogs.DeleteFolderProgress;

/**
 * Asks whether a folder is to be deleted, and deletes it on yes.
 */
public class DeleteFolderDialog extends ConfirmDialog {

    public static DeleteFolderDialog newInstance(MailBoxFolder folder) {
        DeleteFolderDialog dialog = new DeleteFolderDialog();
        Bundle args = createArguments(R.string.delete_folder_title, R.string.delete_folder_message, R.string.delete, R.string.cancel);
        // The folder travels serialized in the arguments, so it survives the dialog's recreation.
        args.putSerializable("extra_folder", folder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onDeletionConfirmed() {
        ActionResultDialog progress = DeleteFolderProgress.create((MailBoxFolder) getArguments().getSerializable("extra_folder"));
        if (getTargetFragment() != null) {
            progress.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        }
        // Allowing state loss lets the progress be added even after the state was saved; the
        // transaction may then be lost on recreation.
        getFragmentManager().beginTransaction().add(progress, "delete_folder_progress").commitAllowingStateLoss();
    }
}
