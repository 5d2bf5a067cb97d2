/*
 * Copies the result of a finished authorize command into the bundle given, using the
 * AuthorizeResult visitor to tell a token pair from a session cookie.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.os.Bundle;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Puts the tokens of a finished token command into the result for the account manager: the access
 * token as the auth token, the refresh token and the session cookie under their token types.
 */
class OAuth2ResultHandler {

    private OAuth2ResultHandler() {
    }

    static void handleResult(DefaultAuthRequest command, final Bundle headers) {
        Object status = command.getResult();
        // A command that failed or has no result yet leaves the bundle untouched, so the caller
        // finds no KEY_AUTHTOKEN in it.
        if (!(status instanceof CommandStatus.OK)) {
            return;
        }
        ((AuthorizeResult) ((CommandStatus.OK<?>) status).getData()).accept(new AuthorizeResult.Visitor<Void>() {
            @Override
            public Void visit(AuthorizeRequestCommand.TokenResult result) {
                // Both branches set KEY_AUTHTOKEN, so the account manager gets one auth token
                // whichever kind of answer the server gave.
                headers.putString(AccountManager.KEY_AUTHTOKEN, result.getAccessToken());
                headers.putString("ru.pelraro.oauth2.access", result.getAccessToken());
                headers.putString("ru.pelraro.oauth2.refresh", result.getRefreshToken());
                return null;
            }

            @Override
            public Void visit(AuthorizeRequestCommand.CookieResult cookieResult) {
                headers.putString(AccountManager.KEY_AUTHTOKEN, cookieResult.getCookie());
                // The cookie is stored twice: as the auth token and again under the "ru.pelraro"
                // token type.
                headers.putString("ru.pelraro", cookieResult.getCookie());
                return null;
            }
        });
    }
}
