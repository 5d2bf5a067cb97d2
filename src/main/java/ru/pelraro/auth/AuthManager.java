/*
 * Keeps one process-wide instance: init replaces it on every call, and getInstance reads it.
 * isEnabled passes through the settings' isAccountReady unchanged.
 */
package ru.pelraro.auth;

/**
 * Holds the auth strategies and settings that the set-up gives it, and tells whether requests are
 * authorized by OAuth tokens (else by the session cookie).
 */
public class AuthManager {

    /**
     * Declared volatile so that an instance set by init on one thread is seen fully built by
     * getInstance on another.
     */
    private static volatile AuthManager sInstance;

    private final AuthStrategyFacade mStrategyFacade;
    private final AuthSettings mSettings;

    private AuthManager(AuthStrategyFacade strategyFacade, AuthSettings settings) {
        mStrategyFacade = strategyFacade;
        mSettings = settings;
    }

    /**
     * Each call replaces the previous instance; nothing prevents a second init.
     */
    public static void init(AuthStrategyFacade strategyFacade, AuthSettings settings) {
        sInstance = new AuthManager(strategyFacade, settings);
    }

    /**
     * @throws IllegalStateException before init has run
     */
    public static AuthManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AuthManager is not initialized");
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return mSettings.isAccountReady();
    }
}
