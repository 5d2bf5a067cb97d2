package ru.pelraro.logic.auth;

/**
 * The auth app of accounts of the legacy API: the app's own OAuth client.
 */
public class LegacyAuthStrategy extends AuthStrategies.Default {
}
