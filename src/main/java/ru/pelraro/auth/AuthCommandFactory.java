/*
 * Builds the password login request from the password stored on a MAIL_RU account.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.network.RequestConfig;

/**
 * Makes the token command of the OAuth2 strategy: the login and the password that the account
 * manager keeps for the account.
 */
class AuthCommandFactory {

    private AuthCommandFactory() {
    }

    static DefaultAuthRequest create(Context context, String login, RequestConfig config, String accountName,
                                     AuthAppConfig appConfig, Bundle resultData) {
        // The password is looked up on the MAIL_RU account named accountName and is null when none
        // is stored. The login argument is what goes into the request.
        String password = Authenticator.getAccountManagerWrapper(context)
                .getPassword(new android.accounts.Account(accountName, Authenticator.ValidAccountTypes.MAIL_RU.getValue()));
        return new DefaultAuthRequest(context, config, login, password);
    }
}
