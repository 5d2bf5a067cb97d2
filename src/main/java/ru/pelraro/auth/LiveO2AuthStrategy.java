/*
 * Auth strategy that builds an O2AuthRequest against a fixed token endpoint. createAuthRequest
 * takes its request config from createRequestConfig and its app config from the resolved auth app
 * for the account type. createRequestConfig pairs a locally built TokenRequestConfig with the
 * token URL of a fixed ProviderAuthApp config, so the per-request resultData has no say in where
 * the request goes.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.auth.request.AuthRequest;
import ru.pelraro.auth.request.O2AuthRequest;
import ru.pelraro.data.cmd.server.FixedUrlConfig;
import ru.pelraro.network.RequestConfig;

public class LiveO2AuthStrategy extends MicrosoftO2AuthStrategy {

    public LiveO2AuthStrategy(AuthApp authApp) {
        super(authApp);
    }

    @NonNull
    @Override
    protected AuthRequest createAuthRequest(Context context, AuthParams authParams, Bundle resultData, String accountName, O2AuthApp app) {
        // Goes through the overridable createRequestConfig rather than building the config inline,
        // so the fixed endpoint below applies here too.
        RequestConfig config = createRequestConfig(context, resultData);
        return new O2AuthRequest(context, config, resolveAuthApp(app).getAppConfig(authParams.accountType, context), accountName);
    }

    @Override
    protected RequestConfig createRequestConfig(Context context, Bundle resultData) {
        // resultData is ignored: every request goes to Microsoft's token URL (its host as the oauth_outlook host preferences say).
        return new FixedUrlConfig(new TokenRequestConfig(), ProviderAuthApp.OUTLOOK.getAppConfig(null, context).getTokenUrl());
    }

    /**
     * Minimal RequestConfig: an https URI for the token path, with no platform parameters, a null
     * user agent and no signing step.
     */
    private static class TokenRequestConfig implements RequestConfig {
        private final Uri.Builder urlBuilder;

        public TokenRequestConfig() {
            // The builder is created once per config and the same instance is returned by every
            // getUrlBuilder call, so anything a caller appends to it stays in place for later
            // callers.
            urlBuilder = new Uri.Builder();
            urlBuilder.scheme("https")
                    .authority("login.live.com")
                    .appendPath("oauth20_token.srf");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return urlBuilder;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
        }

        @Override
        public String getUserAgent() {
            return null;
        }

        @Override
        public void sign(Uri.Builder uriBuilder, RequestConfig.SigningKeyProvider keyProvider) {
        }
    }
}
