/*
 * Builds a refresh-token grant on top of OAuthLoginBase. The constructor reads the account's
 * stored refresh token. Params add the client secret, refresh token and redirect uri from the app
 * config to the client id and grant type that the base sends. OAuthLoginBase.processResponse reads
 * the answer.
 */
package ru.pelraro.auth.request;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Refreshes the access token of an account at an OAuth2 token endpoint, with the refresh token the
 * account manager keeps for it and the client of the app config.
 */
@LogConfig(logLevel = Level.V, logTag = "O2AuthRequest")
public class O2AuthRequest extends AuthRequest<O2AuthRequest.Params> {

    public O2AuthRequest(Context context, RequestConfig requestConfig, AuthAppConfig appConfig, String accountName) {
        // The refresh token is looked up on an account of the MAIL_RU type under
        // "ru.pelraro.oauth2.refresh", the same token type under which O2AuthStrategy returns a
        // new refresh token.
        super(context, requestConfig, new Params(appConfig, Authenticator.getAccountManagerWrapper(context)
                .peekAuthToken(new Account(accountName, Authenticator.ValidAccountTypes.MAIL_RU.getValue()),
                        "ru.pelraro.oauth2.refresh")), accountName);
    }

    public static class Params extends OAuthLoginBase.Params {

        @Param(method = HttpMethod.POST, name = "client_secret")
        private final String mClientSecret;

        @Param(method = HttpMethod.POST, name = "refresh_token")
        private final String mRefreshToken;

        @Param(method = HttpMethod.POST, name = "redirect_uri")
        private final String mRedirectUri;

        public Params(AuthAppConfig appConfig, String refreshToken) {
            // grant_type goes out as "refresh_token" through GrantType.toString.
            super(appConfig.getClientId(), OAuthLoginBase.GrantType.REFRESH_TOKEN);
            mClientSecret = appConfig.getSecretId();
            mRefreshToken = refreshToken;
            mRedirectUri = appConfig.getRedirectUri();
        }
    }
}
