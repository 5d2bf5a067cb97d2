/*
 * Builds authentication strategies on request through the AuthAppProvider interface, with one
 * factory method per strategy, each returning a new instance on every call.
 */
package ru.pelraro.logic.auth;

import ru.pelraro.auth.AuthApp;
import ru.pelraro.auth.AuthAppProvider;

public class DefaultAuthTypeFactory implements AuthAppProvider{

    @Override
    public AuthApp createPasswordAuthStrategy() {
        return new PasswordAuthStrategy();
    }

    @Override
    public AuthApp createSmsAuthStrategy() {
        return new SmsAuthStrategy();
    }

    @Override
    public AuthApp createAccountUnsupportedAuthStrategy() {
        return new AccountUnsupportedAuthStrategy();
    }

    @Override
    public AuthApp createLegacyAuthStrategy() {
        return new LegacyAuthStrategy();
    }

    /**
     * The extended, default and alternative strategies are nested classes of AuthStrategies,
     * unlike the top-level strategy classes above.
     */
    @Override
    public AuthApp createExtendedAuthStrategy() {
        return new AuthStrategies.Extended();
    }

    @Override
    public AuthApp createDefaultAuthStrategy() {
        return new AuthStrategies.Default();
    }

    @Override
    public AuthApp createAlternativeAuthStrategy() {
        return new AuthStrategies.Alternative();
    }
}
