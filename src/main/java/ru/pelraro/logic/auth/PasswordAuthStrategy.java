package ru.pelraro.logic.auth;

/**
 * The auth app of accounts that sign in with a password: the app's own OAuth client.
 */
public class PasswordAuthStrategy extends AuthStrategies.Default {
}
