/*
 * An immutable login and token pair, Serializable so it can be put into an Intent or Bundle as one
 * extra.
 */
package ru.pelraro.auth;

import java.io.Serializable;

/**
 * What the server gives when an external mailbox must be registered with the service before it can
 * log in: the login and the token that continues the registration.
 */
public class DoregistrationParameter implements Serializable {

    private final String mLogin;
    private final String mToken;

    public DoregistrationParameter(String login, String token) {
        mLogin = login;
        mToken = token;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getToken() {
        return mToken;
    }
}
