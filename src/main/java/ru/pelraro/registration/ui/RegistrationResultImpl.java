/*
 * Carries the credentials returned after a successful registration. The token constructor fills
 * the access and refresh tokens and leaves the cookie null, and the cookie constructor fills only
 * the cookie, so a caller gets null from the getters of whichever kind was not supplied.
 */
package ru.pelraro.registration.ui;

import android.support.annotation.Nullable;

import ru.pelraro.auth.request.AuthorizeRequestCommand;

public class RegistrationResultImpl implements SignupConfirmDelegate.RegistrationResult {
    private String mCookie;
    private String mAccess;
    private String mRefresh;

    public RegistrationResultImpl(AuthorizeRequestCommand.TokenResult tokenResult) {
        mAccess = tokenResult.getAccessToken();
        mRefresh = tokenResult.getRefreshToken();
    }

    public RegistrationResultImpl(AuthorizeRequestCommand.CookieResult cookieResult) {
        mCookie = cookieResult.getCookie();
    }

    @Override
    @Nullable
    public String getCookie() {
        return mCookie;
    }

    @Override
    @Nullable
    public String getAccessToken() {
        return mAccess;
    }

    @Override
    @Nullable
    public String getRefreshToken() {
        return mRefresh;
    }
}
