/*
 * OAuth2 strategy for the account authenticator. createCommand builds the auth command from the
 * account type's AuthAppConfig and the base class's request config. createLoginIntentResult
 * returns an AccountManager-style result that launches the login screen with every OAuth parameter
 * packed into it. fillResult later copies the finished request's outcome into the response headers
 * through OAuth2ResultHandler.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Log;

class OAuth2AuthStrategy extends AuthStrategy {

    private static final Log log = Log.getLog(OAuth2AuthStrategy.class);

    public OAuth2AuthStrategy(Authenticator.RegistrationListener registrationListener, AuthApp authApp) {
        super(registrationListener, authApp);
    }

    @Override
    protected Command<?, ?> createCommand(AuthParams authParams, Context context, String accountName, Bundle resultData) {
        // The app config is looked up per account type on every call, so changes to the AuthApp's
        // config take effect on the next command.
        AuthAppConfig appConfig = getAuthApp().getAppConfig(authParams.accountType, context);
        RequestConfig config = getRequestConfig(context, resultData);
        return AuthCommandFactory.create(context, authParams.login, config, accountName, appConfig, resultData);
    }

    /**
     * Follows the AccountManager convention: a result holding KEY_INTENT tells the caller to start
     * that intent instead of expecting a token.
     */
    @NonNull
    @Override
    public Bundle createLoginIntentResult(Context context, AuthParams authParams) {
        AuthAppConfig appConfig = getAuthApp().getAppConfig(authParams.accountType, context);
        Bundle result = new Bundle();
        Intent intent = Authenticator.getLoginIntent(context.getPackageName())
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, authParams.login)
                .putExtra("login_extra_outlook_refresh_token", buildOAuthParams(authParams, appConfig));
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    /**
     * Copies the account type, login hint and every endpoint and client setting from the app
     * config. A null getter result is stored as a null string rather than being left out.
     */
    private Bundle buildOAuthParams(AuthParams authParams, AuthAppConfig authAppConfig) {
        Bundle result = new Bundle();
        result.putString("oauth2_account_type", authParams.accountType);
        result.putString("oauth2_login_hint", authParams.login);
        result.putString("oauth2_client_id", authAppConfig.getClientId());
        result.putString("oauth2_secret_id", authAppConfig.getSecretId());
        result.putString("oauth2_redirect_uri", authAppConfig.getRedirectUri());
        result.putString("oauth2_auth_url", authAppConfig.getAuthUrl());
        result.putString("oauth2_token_url", authAppConfig.getTokenUrl());
        result.putString("oauth2_scope", authAppConfig.getScope());
        return result;
    }

    @Override
    public void fillResult(Command<?, ?> command, Bundle headers) {
        // Expects a command that createCommand produced through AuthCommandFactory as a
        // DefaultAuthRequest; any other Command type throws ClassCastException at this cast.
        OAuth2ResultHandler.handleResult(((DefaultAuthRequest) command), headers);
    }
}
