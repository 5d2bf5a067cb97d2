/*
 * Gives callers one entry point for getting AuthApp instances, so they depend on the facade rather
 * than on a concrete provider. Each method forwards unchanged to the AuthAppProvider given at
 * construction. Nothing is cached, so every call returns whatever the provider returns at that
 * moment.
 */
package ru.pelraro.auth;

public class AuthStrategyFacade {

    private final AuthAppProvider provider;

    public AuthStrategyFacade(AuthAppProvider provider) {
        this.provider = provider;
    }

    public AuthApp createPasswordAuthStrategy() {
        return provider.createPasswordAuthStrategy();
    }

    public AuthApp createSmsAuthStrategy() {
        return provider.createSmsAuthStrategy();
    }

    public AuthApp createAccountUnsupportedAuthStrategy() {
        return provider.createAccountUnsupportedAuthStrategy();
    }

    public AuthApp createLegacyAuthStrategy() {
        return provider.createLegacyAuthStrategy();
    }

    public AuthApp createExtendedAuthStrategy() {
        return provider.createExtendedAuthStrategy();
    }

    public AuthApp createDefaultAuthStrategy() {
        return provider.createDefaultAuthStrategy();
    }

    public AuthApp createAlternativeAuthStrategy() {
        return provider.createAlternativeAuthStrategy();
    }
}
