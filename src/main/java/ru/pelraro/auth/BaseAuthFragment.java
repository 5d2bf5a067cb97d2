/*
 * Gives login screens their host activity as a MessageHandler and a fixed invalid-credentials
 * error, which they show through BaseFragment's error display.
 */
package ru.pelraro.auth;

import com.my.mail.R;

/**
 * A login screen that hands its requests (authenticate, open a login screen) to the activity that
 * hosts it, which implements MessageHandler.
 */
public class BaseAuthFragment extends BaseFragment {

    public MessageHandler getMessageHandler() {
        // Throws ClassCastException if the host activity does not implement MessageHandler, and
        // returns null once the fragment is detached.
        return (MessageHandler) getActivity();
    }

    /**
     * The server refused the credentials.
     */
    public void showAuthFailedError() {
        showErrorMessage(getString(R.string.auth_invalid_login_or_password));
    }
}
