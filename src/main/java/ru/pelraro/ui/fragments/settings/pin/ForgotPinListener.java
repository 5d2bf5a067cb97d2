/*
 * Told when the user asks to leave a PIN screen without the PIN.
 */
package ru.pelraro.ui.fragments.settings.pin;

public interface ForgotPinListener {
    void onForgotPin();
}
