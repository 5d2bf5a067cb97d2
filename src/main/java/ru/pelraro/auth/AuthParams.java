/*
 * An immutable pair of public strings handed to AuthStrategy methods; neither is checked for null.
 */
package ru.pelraro.auth;

/**
 * Who an auth strategy logs in: the login and the account type (Authenticator.Type's name).
 */
public class AuthParams {

    public final String login;
    public final String accountType;

    public AuthParams(String login, String accountType) {
        this.login = login;
        this.accountType = accountType;
    }
}
