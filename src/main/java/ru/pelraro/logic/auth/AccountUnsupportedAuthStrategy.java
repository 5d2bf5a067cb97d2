package ru.pelraro.logic.auth;

/**
 * The auth app of accounts whose way of signing in the server does not tell: the app's own OAuth client.
 */
public class AccountUnsupportedAuthStrategy extends AuthStrategies.Default {
}
