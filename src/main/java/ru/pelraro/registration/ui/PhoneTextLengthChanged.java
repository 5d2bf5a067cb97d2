/*
 * Callback for a phone input that reports each change between a valid and an invalid number.
 */
package ru.pelraro.registration.ui;

/**
 * Told when the phone number being typed becomes valid or stops being valid.
 */
public interface PhoneTextLengthChanged {

    void onPhoneValidationChanged(boolean isValid);
}
