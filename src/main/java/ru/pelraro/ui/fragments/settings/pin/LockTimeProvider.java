/*
 * Lets each PIN screen keep its own lock time under a separate key.
 */
package ru.pelraro.ui.fragments.settings.pin;

/**
 * Names the preference under which the time of a lock after too many wrong PINs is kept; each PIN
 * screen keeps its own.
 */
public interface LockTimeProvider {
    String getLockTimeKey();
}
