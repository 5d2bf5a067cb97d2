/*
 * Keeps segment membership in the default shared preferences under one fixed key.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PreferencesSegmentStorage implements ExperimentSegment.SegmentStorage {
    private final SharedPreferences preferences;

    public PreferencesSegmentStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean hasSegment() {
        // The presence of the key, not its value, tells a stored false apart from nothing stored.
        return preferences.contains("is_experimental_segment");
    }

    @Override
    public boolean loadSegment() {
        return preferences.getBoolean("is_experimental_segment", false);
    }

    @Override
    public void saveSegment(boolean inSegment) {
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // following hasSegment sees the key.
        preferences.edit().putBoolean("is_experimental_segment", inSegment).apply();
    }
}
