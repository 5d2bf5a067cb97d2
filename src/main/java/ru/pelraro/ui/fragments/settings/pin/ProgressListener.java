/*
 * Shows or hides the PIN screen's progress indicator.
 */
package ru.pelraro.ui.fragments.settings.pin;

public interface ProgressListener {
    void setProgressVisible(boolean visible);
}
