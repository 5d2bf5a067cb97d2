/*
 * Reuses GetAltEmailByNameCmd's params, POST fields and response parsing, and differs only in the
 * request path from its ParamNames annotation, so it yields the same Result type.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the registration host whether the wanted address is free; the answer is that of
 * GetAltEmailByNameCmd, with free addresses to suggest when it is taken.
 */
@ParamNames(names = {"api", "v1", "signup", "exists"})
@LogConfig(logLevel = Level.V, logTag = "CheckEmailCmd")
public class CheckEmailCmd<P extends CheckEmailCmd.Params> extends GetAltEmailByNameCmd<P> {

    public CheckEmailCmd(Context context, P params) {
        super(context, params);
    }

    // Only forwards both constructors, so the phone token stays optional as it is in the parent.
    public static class Params extends GetAltEmailByNameCmd.Params {

        public Params(AccountData accountData) {
            super(accountData);
        }

        public Params(AccountData accountData, String phoneToken) {
            super(accountData, phoneToken);
        }
    }
}
