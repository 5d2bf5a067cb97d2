/*
 * Supplies and removes the keys, by alias, that encrypt the stored PIN.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.support.annotation.Nullable;

import javax.crypto.SecretKey;

/**
 * Where the key that encrypts the stored PIN comes from.
 */
public interface SecretKeyProvider {

    /**
     * Null when the key cannot be had on this device.
     */
    @Nullable
    SecretKey getSecretKey(String alias, Context context);

    /**
     * Drops the key under the alias.
     */
    void remove(String alias);
}
