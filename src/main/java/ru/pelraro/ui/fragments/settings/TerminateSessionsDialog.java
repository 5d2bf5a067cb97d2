/*
 * A confirmation dialog for terminating sessions of one profile. newInstance stores the profile
 * string in the dialog arguments, next to the title and message. On confirmation, the profile is
 * passed back to the target fragment through onActivityResult, with RESULT_OK and the target
 * request code.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.dialogs.BaseActionDialog;

public class TerminateSessionsDialog extends BaseActionDialog {

    public static TerminateSessionsDialog newInstance(String profile) {
        TerminateSessionsDialog dialog = new TerminateSessionsDialog();
        Bundle dialogParams = BaseActionDialog.builder().setTitle(R.string.terminate_sessions).setMessage(R.string.terminate_sessions_message).build();
        dialogParams.putString("EXTRA_PROFILE", profile);
        dialog.setArguments(dialogParams);
        return dialog;
    }

    @Override
    protected void onConfirmed() {
        // Without a target fragment, confirming has no effect, so callers have to set one before
        // showing the dialog.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            // The same "EXTRA_PROFILE" key is used in both the arguments and the result Intent, so
            // the receiver reads it under that name.
            data.putExtra("EXTRA_PROFILE", getArguments().getString("EXTRA_PROFILE"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public boolean isShowAgainEnabled() {
        return false;
    }
}
