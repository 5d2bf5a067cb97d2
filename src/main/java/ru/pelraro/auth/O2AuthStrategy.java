/*
 * Refreshes the OAuth2 access token of an account and waits for the answer. getAuthToken builds
 * the request through createAuthRequest. That method asks the subclass for the client's AuthApp
 * (createAuthProvider, reached through resolveAuthApp) and takes the request's host from
 * createRequestConfig. The request runs on the default command executor and the caller blocks on
 * its future. An OK status carries a TokenResult, which is copied into an account-manager result
 * bundle; any other status, an interrupt or an execution failure ends in null.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import ru.pelraro.auth.request.AuthRequest;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.O2AuthRequest;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Log;

/**
 * How the Authenticator gets a fresh access token of an external provider's account: the refresh
 * token that the account manager keeps goes to the provider's token endpoint.
 */
public abstract class O2AuthStrategy {

    private static final Log LOG = Log.getLog(O2AuthStrategy.class);

    /**
     * The auth app whose client settings the requests of the given OAuth2 client use.
     */
    protected abstract AuthApp createAuthProvider(O2AuthApp config);

    /**
     * The step between createAuthRequest and createAuthProvider; by default it returns whatever
     * createAuthProvider gives.
     */
    protected AuthApp resolveAuthApp(O2AuthApp app) {
        return createAuthProvider(app);
    }

    /**
     * resultData is not read here, so every request goes to the app's own auth host unless a
     * subclass overrides this.
     */
    protected RequestConfig createRequestConfig(Context context, Bundle resultData) {
        return AuthorizeRequestCommand.createAuthHostProvider(context);
    }

    @NonNull
    protected AuthRequest createAuthRequest(Context context, AuthParams authParams, Bundle resultData, String accountName, O2AuthApp app) {
        return new O2AuthRequest(context, createRequestConfig(context, resultData),
                resolveAuthApp(app).getAppConfig(authParams.accountType, context), accountName);
    }

    /**
     * Runs the refresh and waits for it: the new tokens, or null when the provider gave none.
     */
    public Bundle getAuthToken(Context context, AuthParams authParams, Bundle resultData, String accountName, O2AuthApp app) {
        AuthRequest request = createAuthRequest(context, authParams, resultData, accountName, app);
        try {
            // get() blocks the calling thread until the command has run on the default executor.
            Object status = request.execute(CommandExecutors.defaultExecutor()).get();
            if (status instanceof CommandStatus.OK) {
                // The cast relies on OAuthLoginBase.processResponse, the status reader of
                // O2AuthRequest, putting only a TokenResult into an OK status.
                AuthorizeRequestCommand.TokenResult tokens = (AuthorizeRequestCommand.TokenResult) ((CommandStatus.OK<?>) status).getData();
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ValidAccountTypes.MAIL_RU.getValue());
                result.putString(AccountManager.KEY_AUTHTOKEN, tokens.getAccessToken());
                // The refresh token goes back under the same token type that O2AuthRequest later
                // reads it from; it is null when the provider's answer had none.
                result.putString("ru.pelraro.oauth2.refresh", tokens.getRefreshToken());
                return result;
            }
            // Reached for every status that is not OK, for example ERROR_INVALID_LOGIN after an
            // HTTP 400 from the token endpoint; the method then falls through to return null.
            LOG.w("No token from the provider: " + status);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up still see it;
            // the method then returns null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.e("Token refresh failed", e);
        }
        return null;
    }
}
