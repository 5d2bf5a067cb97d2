/*
 * A checked exception with a fixed message that carries no cause or status detail.
 */
package ru.pelraro.config;

/**
 * Reported to a ConfigurationLoadHandler when loading the configuration did not end with an OK
 * status.
 */
public class LoadConfigurationException extends Exception {

    public LoadConfigurationException() {
        super("Unable to load configuration");
    }
}
