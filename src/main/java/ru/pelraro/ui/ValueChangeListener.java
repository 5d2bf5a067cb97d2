/*
 * A single callback for a state turned on (true) or off (false).
 */
package ru.pelraro.ui;

/**
 * Told when a screen part switches a state on or off (the mail list's edit mode).
 */
public interface ValueChangeListener {
    void onValueChanged(boolean value);
}
