/*
 * Keeps a plate's show count, closed flag and an app version in default SharedPreferences, under
 * keys prefixed with the plate's name. The constructor loads the values and save writes them all
 * back together. setTimesShown changes only the in-memory value until save runs.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlateStore {
    private SharedPreferences prefs;

    private final String timesShownKey;
    private final String closedKey;
    private final String appVersionKey;

    private int timesShown;
    private boolean closed;

    private int appVersion;

    public PlateStore(Context context, String name) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        timesShownKey = name + "_times_shown";
        closedKey = name + "_plate_closed";
        appVersionKey = name + "_plate_app_version";

        appVersion = prefs.getInt(appVersionKey, 26855);
        timesShown = prefs.getInt(timesShownKey, 0);
        closed = prefs.getBoolean(closedKey, false);
    }

    void setTimesShown(int timesShown) {
        this.timesShown = timesShown;
    }

    public void reset() {
        closed = false;
        // reset reopens the plate but leaves the stored show count unchanged.
        save();
    }

    public void save() {
        prefs.edit()
                .putInt(timesShownKey, timesShown)
                .putBoolean(closedKey, closed)
                .putInt(appVersionKey, appVersion)
                .apply();
    }
}
