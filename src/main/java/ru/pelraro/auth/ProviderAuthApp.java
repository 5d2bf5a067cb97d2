/*
 * Describes the app's OAuth client at each external mail provider as a fixed instance holding the
 * provider name, its authorization and token paths and its account type. fromStatus maps a server
 * status that asks for provider OAuth onto one of these instances. getAppConfig joins the client
 * settings from string resources with endpoint urls built on the host from getHostProvider.
 * createParams flattens that config into the bundle the login screen reads. Every lookup is keyed
 * by the provider name, so that name must match the resource and preference names.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.RequestConfig;

/**
 * The app's OAuth client at another mail provider. Its client id, secret, redirect uri and scope are
 * the string resources oauth_PROVIDER_*; the authorization and token urls lie on the provider's host,
 * which the "oauth_PROVIDER" host preferences can point elsewhere.
 */
public class ProviderAuthApp extends AuthApp {

    /**
     * The constructor is private, so these four are the only instances and can be compared by
     * identity; fromStatus never returns GOOGLE.
     */
    public static final ProviderAuthApp GOOGLE = new ProviderAuthApp("google", "o/oauth2/auth", "o/oauth2/token", Authenticator.Type.OAUTH);
    public static final ProviderAuthApp YAHOO = new ProviderAuthApp("yahoo", "oauth2/request_auth", "oauth2/get_token", Authenticator.Type.OAUTH);
    public static final ProviderAuthApp YANDEX = new ProviderAuthApp("yandex", "authorize", "token", Authenticator.Type.OAUTH);
    public static final ProviderAuthApp OUTLOOK = new ProviderAuthApp("outlook", "oauth20_authorize.srf", "oauth20_token.srf", Authenticator.Type.OUTLOOK_OAUTH);

    private final String mProvider;
    private final String mAuthPath;
    private final String mTokenPath;
    private final Authenticator.Type mAccountType;

    private ProviderAuthApp(String provider, String authPath, String tokenPath, Authenticator.Type accountType) {
        mProvider = provider;
        mAuthPath = authPath;
        mTokenPath = tokenPath;
        mAccountType = accountType;
    }

    /**
     * The provider whose OAuth the server asked for instead of a password, or null.
     */
    public static ProviderAuthApp fromStatus(Object status) {
        // The plain OAUTH_REQUIRED status, which the server's answer yields for a provider it does
        // not list, matches none of these branches and gives null.
        if (status instanceof AuthCommandStatus.OAUTH_YAHOO_REQUIRED) {
            return YAHOO;
        } else if (status instanceof AuthCommandStatus.OAUTH_YANDEX_REQUIRED) {
            return YANDEX;
        } else if (status instanceof AuthCommandStatus.OAUTH_OUTLOOK_REQUIRED) {
            return OUTLOOK;
        }
        return null;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * The provider's host: the host preferences of "oauth_PROVIDER", else its default-host resources.
     */
    public RequestConfig getHostProvider(Context context) {
        // For YANDEX the preference name is "oauth_yandex", and the default keys are
        // "oauth_yandex_default_scheme" and "oauth_yandex_default_host".
        String name = "oauth_" + mProvider;
        return new PreferenceHostProvider(context, name, name + "_default_scheme", name + "_default_host", null,
                new DefaultRequestOptions(true, false, false));
    }

    @Override
    public AuthAppConfig getAppConfig(String accountType, Context context) {
        // The base url is built once, and each endpoint path is appended to its own copy;
        // appendEncodedPath does not escape the path, so "o/oauth2/token" stays three segments
        // instead of having its slashes encoded.
        Uri host = getHostProvider(context).getUrlBuilder().build();
        // accountType is not read, so the same resources serve every account type.
        return new AuthAppConfig(string(context, "client_id"), string(context, "client_secret"), string(context, "redirect_uri"),
                host.buildUpon().appendEncodedPath(mAuthPath).build().toString(),
                host.buildUpon().appendEncodedPath(mTokenPath).build().toString(), string(context, "scope"));
    }

    private String string(Context context, String name) {
        // Resolves the resource by name at run time, for example "oauth_yahoo_client_id";
        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier("oauth_" + mProvider + "_" + name, "string", context.getPackageName()));
    }

    /**
     * What the OAuth login screen needs for a login with this provider, in the form that
     * OAuth2AuthStrategy gives it.
     */
    public Bundle createParams(Context context, String login) {
        // The same mAccountType string goes into the config call and into the bundle, so the
        // screen and the config agree on it.
        AuthAppConfig config = getAppConfig(mAccountType.toString(), context);
        Bundle result = new Bundle();
        result.putString("oauth2_provider", mProvider);
        result.putString("oauth2_account_type", mAccountType.toString());
        // login may be null; the bundle then holds a null hint.
        result.putString("oauth2_login_hint", login);
        result.putString("oauth2_client_id", config.getClientId());
        result.putString("oauth2_secret_id", config.getSecretId());
        result.putString("oauth2_redirect_uri", config.getRedirectUri());
        result.putString("oauth2_auth_url", config.getAuthUrl());
        result.putString("oauth2_token_url", config.getTokenUrl());
        result.putString("oauth2_scope", config.getScope());
        return result;
    }
}
