/*
 * Three nullable getters let a flow report any subset of the tokens, with the lifetime kept as a
 * boxed Long.
 */
package ru.pelraro.auth.webview;

import android.support.annotation.Nullable;

/**
 * The tokens that an OAuth flow gave: access, refresh, and how long the access token lasts.
 */
public interface TokenData {

    @Nullable
    String getAccessToken();

    @Nullable
    String getRefreshToken();

    @Nullable
    Long getExpiresIn();
}
