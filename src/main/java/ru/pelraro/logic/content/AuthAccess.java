/*
 * Checks that the current mailbox profile can be used for authenticated access. It throws
 * AuthAccessException when the profile is missing, invalid for the account manager, or flagged as
 * unauthorized. The exception carries the login whenever a profile exists.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;

public class AuthAccess extends ProfileHolder {
    private AccountManagerWrapper mAuthenticator;

    public AuthAccess(Context context, MailboxContext mailboxContext) {
        super(mailboxContext);
        mAuthenticator = Authenticator.getAccountManagerWrapper(context);
    }

    /**
     * Checks run in this order: null profile, then validity against the account manager, then the
     * unauthorized marker in the account's user data. The first failure throws and the later
     * checks are skipped.
     */
    public void verifyProfile() throws AuthAccessException {
        final MailboxProfile profile = getProfile().getProfile();
        if (profile == null) {
            throw new AuthAccessException("profile is null");
        }
        if (!profile.isValid(mAuthenticator)) {
            throw new AuthAccessException("profile invalid: login " + profile.getLogin(),
                    profile.getLogin());
        }
        // The account is built from the login and the app's account type so that its user data can
        // be read.
        Account account = new Account(profile.getLogin(), "com.my.mail");
        if ("value_unauthorized".equals(mAuthenticator.getUserData(account,
                "key_unauthorized"))) {
            throw new AuthAccessException("profile " + profile.getLogin() + " is unauthorized",
                    profile.getLogin());
        }
    }

    public static class AuthAccessException extends AccessibilityException {
        private static final long serialVersionUID = 5862038210848064675L;
        private final String mLogin;

        public AuthAccessException(String detailMessage) {
            super(detailMessage);
            mLogin = null;
        }

        /**
         * The second argument is stored as the login and returned by getLogin; the one-argument
         * constructor leaves the login null.
         */
        public AuthAccessException(String detailMessage, String log) {
            super(detailMessage);
            mLogin = log;
        }

        public String getLogin() {
            return mLogin;
        }
    }
}
