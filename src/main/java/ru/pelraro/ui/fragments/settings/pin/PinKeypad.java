/*
 * Turns taps on the digit keys into a four-digit PinCode. Each tap adds its digit to a shared
 * buffer and then tells the optional per-digit listener. When the fourth digit lands, the buffer
 * is turned into a code and cleared, and only then is the code handed to the callback. setPin and
 * removeLastDigit let the host restore or edit the buffer.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.view.View;

/**
 * The ten digit keys of a PIN screen. Collects the typed digits and hands a full PIN to its
 * callback, then starts over.
 */
public class PinKeypad {

    private static final int PIN_LENGTH = 4;

    public interface Callback {
        void onPinEntered(PinCode code);
    }

    private final StringBuilder pin = new StringBuilder();
    private View.OnClickListener digitClickListener;
    private Callback callback;

    /**
     * @param digitIds the keys of 0 to 9, in that order
     */
    public PinKeypad(View root, int[] digitIds) {
        // The digit is the array index, so a missing key only drops that digit and does not shift
        // the others.
        for (int digit = 0; digit < digitIds.length; digit++) {
            View key = root.findViewById(digitIds[digit]);
            if (key != null) {
                // Captured per key, so a later change to the loop variable cannot change what the
                // key types.
                final char value = (char) ('0' + digit);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDigit(v, value);
                    }
                });
            }
        }
    }

    private void onDigit(View key, char digit) {
        // The buffer is cleared after every full PIN, so this only fires when setPin has left four
        // or more digits: the next tap then starts a new PIN.
        if (pin.length() >= PIN_LENGTH) {
            pin.setLength(0);
        }
        pin.append(digit);
        // Runs after the digit is added, so the listener sees the new length from getPin.
        if (digitClickListener != null) {
            digitClickListener.onClick(key);
        }
        if (pin.length() == PIN_LENGTH) {
            PinCode code = new PinCode(pin.toString());
            // Cleared before the callback, so a callback that calls setPin or starts a new entry
            // finds an empty buffer: typing 1, 2, 3, 4 hands over "1234" and leaves "".
            pin.setLength(0);
            if (callback != null) {
                callback.onPinEntered(code);
            }
        }
    }

    public void setOnDigitClickListener(View.OnClickListener listener) {
        digitClickListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes the text as given, without checking length or digits.
     */
    public void setPin(String pin) {
        this.pin.setLength(0);
        this.pin.append(pin);
    }

    public String getPin() {
        return pin.toString();
    }

    public void removeLastDigit() {
        if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
        }
    }
}
