/*
 * Single reload call through which filter observers ask a loader to load again.
 */
package ru.pelraro.ui.fragments.settings;

/**
 * Loads settings again after what they are made of has changed.
 */
public interface SettingsLoader {
    void reload();
}
