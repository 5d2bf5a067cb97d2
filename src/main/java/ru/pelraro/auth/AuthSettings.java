/*
 * AuthManager.isEnabled returns whatever isAccountReady says, unchanged.
 */
package ru.pelraro.auth;

/**
 * What the configuration says about OAuth login.
 */
public interface AuthSettings {

    String getAccountName();

    /**
     * True when requests are to be authorized by OAuth tokens.
     */
    boolean isAccountReady();
}
