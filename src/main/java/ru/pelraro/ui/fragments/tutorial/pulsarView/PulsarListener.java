/*
 * Callback run when a pulsar layer's active state changes.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView;

public interface PulsarListener {
    void onStateChanged();
}
