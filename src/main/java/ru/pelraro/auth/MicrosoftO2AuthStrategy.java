/*
 * Adds only verbose-level log settings to ExternalO2AuthStrategy's behaviour; LiveO2AuthStrategy
 * builds on this class.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MicrosoftO2AuthStrategy", logLevel = Level.V)
public class MicrosoftO2AuthStrategy extends ExternalO2AuthStrategy {

    private static final Log log = Log.getLog(MicrosoftO2AuthStrategy.class);

    public MicrosoftO2AuthStrategy(AuthApp authApp) {
        super(authApp);
    }
}
