/*
 * Host provider registered as "trusted". Its scheme and host come from the auth_default string
 * resources, and its ping parameters come from PingParamsProvider.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.serverapi.MailHostProvider;

public class TrustedAuthorizationApi extends MailHostProvider {
    public TrustedAuthorizationApi(Context context) {
        super(context, "trusted", R.string.auth_default_scheme, R.string.auth_default_host, null, new DefaultRequestOptions(false, false, true), new PingParamsProvider(context));
    }
}
