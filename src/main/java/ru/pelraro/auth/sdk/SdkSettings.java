/*
 * Holds one process-wide AuthAppConfig in a volatile static, so a value set by init on one thread
 * is seen by getInstance on another. Each call to init replaces the instance. getInstance throws
 * until init has run once.
 */
package ru.pelraro.auth.sdk;

import ru.pelraro.AuthAppConfig;

/**
 * The settings of an app that asks the mail app for account data: its OAuth client, given once by
 * init before any request.
 */
public class SdkSettings {

    private static volatile SdkSettings sInstance;

    private final AuthAppConfig mClientConfig;

    private SdkSettings(AuthAppConfig clientConfig) {
        mClientConfig = clientConfig;
    }

    public static void init(AuthAppConfig clientConfig) {
        sInstance = new SdkSettings(clientConfig);
    }

    /**
     * @throws IllegalStateException before init has run
     */
    public static SdkSettings getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SdkSettings is not initialized");
        }
        return sInstance;
    }

    public AuthAppConfig getClientConfig() {
        return mClientConfig;
    }
}
