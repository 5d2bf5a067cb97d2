/*
 * Supplies an externally built AuthApp to the O2 strategy instead of building one from
 * configuration.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ExternalO2AuthStrategy")
public abstract class ExternalO2AuthStrategy extends O2AuthStrategy {
    private static final Log log = Log.getLog(ExternalO2AuthStrategy.class);
    private final AuthApp authProvider;

    public ExternalO2AuthStrategy(AuthApp authProvider) {
        this.authProvider = authProvider;
    }

    @Override
    protected AuthApp createAuthProvider(O2AuthApp config) {
        return getAuthProvider();
    }

    public AuthApp getAuthProvider() {
        return authProvider;
    }
}
