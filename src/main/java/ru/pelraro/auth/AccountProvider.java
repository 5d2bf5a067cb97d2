/*
 * Authenticator casts the application context to this interface to reach the wrapper.
 */
package ru.pelraro.auth;

/**
 * Gives the account manager wrapper that the application holds.
 */
public interface AccountProvider {
    AccountManagerWrapper getAccountManagerWrapper();
}
