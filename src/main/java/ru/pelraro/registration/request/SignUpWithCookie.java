/*
 * Sends the shared registration form plus the key from the SMS confirmation as reg_token, under
 * the ParamNames api, v1, signup, confirm. RegistrationRequest reads the answer, so field errors
 * come back as an ERROR with a list of ErrorValue.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes the mailbox once the phone is confirmed by the code of an SMS: the form with the key that
 * the confirmation gave; the answer is the new mailbox's session.
 */
@ParamNames(names = {"api", "v1", "signup", "confirm"})
@LogConfig(logLevel = Level.V, logTag = "SignUpWithCookie")
public class SignUpWithCookie extends RegistrationRequest<SignUpWithCookie.Params> {

    public SignUpWithCookie(Context context, AccountData account, String smsKey) {
        super(context, new Params(account, smsKey));
    }

    public static class Params extends RegistrationRequest.Params {
        /**
         * The smsKey argument goes out under the name reg_token and is not checked here.
         */
        @Param(method = HttpMethod.POST, name = "reg_token")
        private final String mSmsKey;

        public Params(AccountData accountData, String smsKey) {
            super(accountData);
            mSmsKey = smsKey;
        }
    }
}
