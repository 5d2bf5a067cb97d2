/*
 * Sends the shared registration form plus a phone token, under the ParamNames api, v1, signup,
 * phone. Its parent RegistrationRequest builds the form fields and reads the answer, including the
 * per-field refusal, and this class only adds the phone_token field.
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
 * Makes a mailbox for a confirmed phone: the form with the phone's token; the server makes the
 * password and answers with the session and that password.
 */
@ParamNames(names = {"api", "v1", "signup", "phone"})
@LogConfig(logLevel = Level.V, logTag = "RegistrationByPhoneCmd")
public class RegistrationByPhoneCmd extends RegistrationRequest<RegistrationByPhoneCmd.Params> {

    public RegistrationByPhoneCmd(Context context, AccountData accountData, String phoneToken) {
        super(context, new Params(accountData, phoneToken));
    }

    public static class Params extends RegistrationRequest.Params {
        /**
         * Sent beside the inherited form fields. It is stored as given, with no check here.
         */
        @Param(method = HttpMethod.POST, name = "phone_token")
        private final String mPhoneToken;

        public Params(AccountData accountData, String phoneToken) {
            super(accountData);
            mPhoneToken = phoneToken;
        }
    }
}
