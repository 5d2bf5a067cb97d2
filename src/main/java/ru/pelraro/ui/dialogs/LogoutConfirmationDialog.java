package ru.pelraro.ui.dialogs;

import com.my.mail.R;

/**
 * Asks whether the user really wants to sign out; the target signs out on yes.
 */
public class LogoutConfirmationDialog extends ConfirmDialog {

    public static LogoutConfirmationDialog newInstance() {
        LogoutConfirmationDialog dialog = new LogoutConfirmationDialog();
        dialog.setArguments(createArguments(R.string.logout, R.string.logout_confirmation_message, R.string.logout, R.string.cancel));
        return dialog;
    }
}
