/*
 * Indeterminate loading dialog that back press or an outside touch can cancel. It shows the
 * argument message or a default loading text. On cancel it notifies the target fragment.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class ProgressDialog extends ProgressDialogFragment {

    public static ProgressDialog newInstance(String message) {
        ProgressDialog dlg = new ProgressDialog();
        dlg.setArguments(createArguments(message));
        return dlg;
    }

    public static Bundle createArguments(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);

        return args;
    }

    @Override
    protected LoadingDialog createDialog(Bundle savedInstanceState) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        applyMessage(loadingDialog);
        return loadingDialog;
    }

    @Override
    protected void onCancelled() {
        if (getTargetFragment() != null) {
            // Cancellation reaches the target as RESULT_OK with null data, so the target
            // recognizes it only by the CANCEL_LOADING request code, not by its own request code.
            getTargetFragment().onActivityResult(RequestCode.CANCEL_LOADING.id(), Activity.RESULT_OK, null);
        }
    }

    private void applyMessage(LoadingDialog loadingDialog) {
        // Null arguments or a missing or empty message both fall back to the default loading text.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("message"))) {
            loadingDialog.setMessage(getArguments().getString("message"));
        } else {
            loadingDialog.setMessage(getResources().getText(R.string.loading));
        }
    }
}
