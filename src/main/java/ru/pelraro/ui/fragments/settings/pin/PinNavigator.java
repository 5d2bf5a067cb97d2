/*
 * Moves the PIN flow to its next step.
 */
package ru.pelraro.ui.fragments.settings.pin;

/**
 * Replaces the shown PIN step with the next one.
 */
public interface PinNavigator {
    void navigateTo(PinFragmentBase fragment);
}
