/*
 * On a confirmed delete it adds a DeleteFilterProgress dialog for the stored account and filter
 * ids, and hands it this dialog's target and request code.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import com.my.mail.R;

/**
 * Asks whether filters are to be deleted, and deletes them on yes.
 */
public class DeleteFilterDialog extends ConfirmDialog {

    public static DeleteFilterDialog newInstance(String accountName, String[] filterIds) {
        DeleteFilterDialog dialog = new DeleteFilterDialog();
        Bundle args = createArguments(R.string.delete_filter_title, R.string.delete_filter_message, R.string.delete, R.string.cancel);
        args.putString("account_name", accountName);
        args.putStringArray("filters", filterIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onDeletionConfirmed() {
        // This override does not call super, so the confirmation itself sends no result. The
        // target hears from the progress dialog instead.
        ActionResultDialog progress = DeleteFilterProgress.create(getArguments().getString("account_name"),
                getArguments().getStringArray("filters"));
        if (getTargetFragment() != null) {
            progress.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        }
        getFragmentManager().beginTransaction().add(progress, "delete_filter_progress").commitAllowingStateLoss();
    }
}
