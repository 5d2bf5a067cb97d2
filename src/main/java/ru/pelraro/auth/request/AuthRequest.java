/*
 * Adds the account name to an OAuth token request. The same name is also handed to OAuthLoginBase
 * as its login, where it is the fallback text of an invalid-login status.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.RequestConfig;

/**
 * A token request made for an account that the app already holds.
 */
public abstract class AuthRequest<P extends OAuthLoginBase.Params> extends OAuthLoginBase<P> {

    private final String mAccountName;

    protected AuthRequest(Context context, RequestConfig requestConfig, P params, String accountName) {
        super(context, requestConfig, params, accountName);
        mAccountName = accountName;
    }

    public String getAccountName() {
        return mAccountName;
    }
}
