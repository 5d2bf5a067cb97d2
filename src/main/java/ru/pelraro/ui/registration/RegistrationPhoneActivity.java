/*
 * Places the registration fragment in the activity's content area on first creation and offers the
 * fragment two kinds of blocking progress dialog, one with a cancel button. Only one dialog of its
 * own exists at a time: each show dismisses the previous one, and dismissProgress also runs the
 * base class's own dismissal.
 */
package ru.pelraro.ui.registration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.ui.fragments.mailbox.RegistrationMyComFragment;

/**
 * Registration of a new mailbox by a confirmed phone number: hosts the registration form and
 * hands the registered account back to its caller.
 */
public class RegistrationPhoneActivity extends BaseRegistrationConfirmActivity {

    private static final int CONTAINER_ID = android.R.id.content;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(CONTAINER_ID, new RegistrationMyComFragment(), "registration_fragment")
                    .commit();
        }
    }

    /**
     * A progress that the user may cancel, while the new account's avatar is sent.
     */
    public void showProgress(String title, String message, String cancelText, DialogInterface.OnClickListener cancelListener) {
        // Drops any dialog still showing, so the field never loses track of one.
        dismissProgress();
        progress = new ProgressDialog(this);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        // Back and outside taps don't close it; only the negative button or dismissProgress does.
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, cancelListener);
        progress.show();
    }

    /**
     * A progress with only a message and no cancel button, while the registration request runs.
     */
    public void showProgress(String message) {
        showProgress(null, message, null, null);
    }

    @Override
    public void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            // Cleared so that a repeated dismiss does nothing.
            progress = null;
        }
        super.dismissProgress();
    }
}
