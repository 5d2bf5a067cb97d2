/*
 * Adapts a Google OAuth2 client TokenResponse to TokenData through its getters. Each value may be
 * null when the response lacks it.
 */
package ru.pelraro.auth.webview;

import android.support.annotation.Nullable;

import com.google.api.client.auth.oauth2.TokenResponse;

public class GoogleTokenData implements TokenData {
    private final TokenResponse tokenResponse;

    public GoogleTokenData(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return tokenResponse.getAccessToken();
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return tokenResponse.getRefreshToken();
    }

    @Nullable
    @Override
    public Long getExpiresIn() {
        // This is the token's lifetime in seconds as reported in the response, not an absolute
        // time.
        return tokenResponse.getExpiresInSeconds();
    }
}
