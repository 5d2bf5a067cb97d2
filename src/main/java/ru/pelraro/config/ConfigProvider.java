package ru.pelraro.config;

import android.support.annotation.NonNull;

import ru.pelraro.logic.plates.PlateStorage;

/**
 * Central access point for string lookup, plate storage and configuration storage; every getter is
 * declared non-null.
 */
public interface ConfigProvider {

    @NonNull
    StringResourceResolver getResourceProvider();

    /**
     * Storage kept in shared preferences, surviving restarts.
     */
    @NonNull
    PlateStorage getPlateStorage(String id, String name);

    /**
     * Storage kept in memory for the current process only.
     */
    @NonNull
    PlateStorage getSessionPlateStorage(String id, String name);

    @NonNull
    ConfigurationStorage getConfigurationStorage();
}
