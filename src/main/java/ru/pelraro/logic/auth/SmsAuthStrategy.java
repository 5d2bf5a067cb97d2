package ru.pelraro.logic.auth;

/**
 * The auth app of accounts that sign in with a code sent by SMS: the app's own OAuth client.
 */
public class SmsAuthStrategy extends AuthStrategies.Default {
}
