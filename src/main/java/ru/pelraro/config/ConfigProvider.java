package ru.pelraro.config;

import android.support.annotation.NonNull;

import ru.pelraro.logic.plates.PlateStorage;

/**
 * Central access point for string lookup, plate storage and configuration storage; every getter is
 * declared non-null.
 */
public interface ConfigProvider {

    @NonNull
    StringResourceResolver getStringResourceResolver();

    @NonNull
    PlateStorage getPlates(String id, String version);

    @NonNull
    PlateStorage getDefaultPlates(String id, String version);

    @NonNull
    ConfigurationStorage getConfigurationStorage();
}
