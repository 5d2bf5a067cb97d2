package ru.pelraro.auth.webview;

import android.support.annotation.Nullable;

import net.openid.appauth.s;

/**
 * Adapts the AppAuth state object to TokenData; any field may be null.
 */
public class AppAuthTokenData implements TokenData {
    private final s authState;

    public AppAuthTokenData(s authState) {
        this.authState = authState;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return authState.c_3;
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return authState.f;
    }

    @Nullable
    @Override
    public Long getExpiresIn() {
        // Value passed through from the state object as is, no conversion applied.
        return authState.d;
    }
}
