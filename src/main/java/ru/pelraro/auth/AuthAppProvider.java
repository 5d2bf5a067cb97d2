/*
 * Factory contract for the seven AuthApp variants that AuthStrategyFacade hands out to callers.
 */
package ru.pelraro.auth;

public interface AuthAppProvider {

    AuthApp createPasswordAuthStrategy();

    AuthApp createSmsAuthStrategy();

    AuthApp createAccountUnsupportedAuthStrategy();

    AuthApp createLegacyAuthStrategy();

    AuthApp createExtendedAuthStrategy();

    AuthApp createDefaultAuthStrategy();

    AuthApp createAlternativeAuthStrategy();
}
