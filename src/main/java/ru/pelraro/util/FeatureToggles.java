package ru.pelraro.util;

/**
 * Switches for features that can be turned on locally, over what the configuration says.
 */
public interface FeatureToggles {

    /**
     * Ad clicks go through even when the configuration restricts them.
     */
    boolean isAdClickAllowed();
}
