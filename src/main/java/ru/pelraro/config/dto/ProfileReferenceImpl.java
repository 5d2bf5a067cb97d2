/*
 * Immutable implementation of ProfileReference that returns the account and login given to its
 * constructor.
 */
package ru.pelraro.config.dto;

import android.support.annotation.Nullable;

import ru.pelraro.mailapp.AppConfigSource;

public class ProfileReferenceImpl implements ProfileReference {

    /**
     * The account may be null; the login carries no nullability annotation.
     */
    @Nullable
    private final AppConfigSource account;
    private final String login;

    public ProfileReferenceImpl(@Nullable AppConfigSource account, String login) {
        this.account = account;
        this.login = login;
    }

    @Override
    @Nullable
    public AppConfigSource getAccount() {
        return account;
    }

    @Override
    public String getLogin() {
        return login;
    }
}
