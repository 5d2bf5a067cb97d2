/*
 * Lets a PIN step flag the host as showing a wrong PIN.
 */
package ru.pelraro.ui.fragments.settings.pin;

/**
 * The PIN screen host, told whether the last entered PIN was wrong.
 */
public interface PinStorage {
    void setPinError(boolean error);
}
