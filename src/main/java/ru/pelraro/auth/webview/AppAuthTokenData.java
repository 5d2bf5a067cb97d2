/*
 * Adapts an AppAuth TokenResponse to the TokenData interface. Each getter reads the access token,
 * refresh token or access-token expiration time field directly, and any of them may be null.
 */
package ru.pelraro.auth.webview;

import android.support.annotation.Nullable;

import net.openid.appauth.TokenResponse;

public class AppAuthTokenData implements TokenData {
    private final TokenResponse authState;

    public AppAuthTokenData(TokenResponse authState) {
        this.authState = authState;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return authState.accessToken;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return authState.refreshToken;
    }

    @Nullable
    @Override
    public Long getExpiresIn() {
        return authState.accessTokenExpirationTime;
    }
}
