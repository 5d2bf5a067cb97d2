/*
 * Builds one OAuth configuration of the app's own client and serves it through Default. Extended
 * and Alternative inherit Default unchanged, so every strategy here returns the same config. The
 * class cannot be instantiated.
 */
package ru.pelraro.logic.auth;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.auth.AuthApp;
import ru.pelraro.auth.request.AuthorizeRequestCommand;

/**
 * The auth apps of the app's own OAuth client. Its client id, secret, redirect uri and scope are
 * string resources; the authorization and token urls lie on the auth host.
 */
public final class AuthStrategies {

    private AuthStrategies() {
    }

    static AuthAppConfig createOwnAppConfig(Context context) {
        // Each url is built from this host with buildUpon, so each path is appended to the bare
        // host and never to the other path.
        Uri authHost = AuthorizeRequestCommand.createAuthHostProvider(context).getUrlBuilder().build();
        return new AuthAppConfig(context.getString(R.string.oauth_client_id),
                context.getString(R.string.oauth_client_secret),
                context.getString(R.string.oauth_redirect_uri),
                authHost.buildUpon().appendEncodedPath("cgi-bin/oauth2_authorize").build().toString(),
                authHost.buildUpon().appendEncodedPath("o/oauth2/token").build().toString(),
                context.getString(R.string.oauth_scope));
    }

    public static class Default extends AuthApp {

        @Override
        public AuthAppConfig getAppConfig(String accountType, Context context) {
            return createOwnAppConfig(context);
        }
    }

    public static class Extended extends Default {
    }

    public static class Alternative extends Default {
    }
}
