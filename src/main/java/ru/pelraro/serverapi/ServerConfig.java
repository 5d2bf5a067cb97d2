/*
 * Supplies the account type that ServerCommand pairs with a login to find tokens.
 */
package ru.pelraro.serverapi;

/**
 * The kind of Android account whose sessions the mail API requests carry.
 */
public interface ServerConfig {
    String getAccountType();
}
