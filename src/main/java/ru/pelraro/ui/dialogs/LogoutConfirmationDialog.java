/*
 * Shows a confirmation dialog whose texts come from ConfirmDialog's arguments. On confirmation it
 * asks CommonDataManager to log out the current profile. When the callback returns the logged-out
 * profile, it starts the splash screen's logout flow with that profile's login and finishes the
 * hosting activity.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;

/**
 * Asks whether the user really wants to sign out, and signs the current account out on yes; the
 * target hears the answer. The next account, if there is one, becomes the current one; after the
 * last one the start screen opens.
 */
public class LogoutConfirmationDialog extends ConfirmDialog {

    public static LogoutConfirmationDialog newInstance() {
        LogoutConfirmationDialog dialog = new LogoutConfirmationDialog();
        dialog.setArguments(createArguments(R.string.logout, R.string.logout_confirmation_message, R.string.logout, R.string.cancel));
        return dialog;
    }

    @Override
    protected void onDeletionConfirmed() {
        // The activity is read once, at confirmation time, so the logout callback uses that same
        // activity.
        final Activity activity = getActivity();
        CommonDataManager.getInstance(activity).logoutCurrent(new MailContentApi.LogoutCallback() {
            @Override
            public void onLogout(MailboxProfile profile) {
                SplashScreenActivity.startLogoutActivity(activity, profile.getLogin());
                activity.finish();
            }
        });
        // The base handling runs as soon as the logout has been requested; it does not wait for
        // the callback.
        super.onDeletionConfirmed();
    }
}
