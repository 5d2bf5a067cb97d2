/*
 * Keeps one persisted boolean per profile in the default shared preferences, keyed by the
 * lowercased profile key plus "_is_executed"; for example, profile key "Inbox" uses
 * "inbox_is_executed".
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ExecutedFlagStore {

    private final String profileKeyPrefix;
    private final SharedPreferences preferences;

    public ExecutedFlagStore(Context context, String profileKey) {
        profileKeyPrefix = profileKey.toLowerCase();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setExecuted() {
        // apply() writes to disk asynchronously, but a following isExecuted already sees the new
        // value.
        preferences.edit().putBoolean(getExecutedKey(), true).apply();
    }

    public void clearExecuted() {
        preferences.edit().putBoolean(getExecutedKey(), false).apply();
    }

    public boolean isExecuted() {
        // False for a profile that was never marked.
        return preferences.getBoolean(getExecutedKey(), false);
    }

    private String getExecutedKey() {
        return buildKey("_is_executed");
    }

    private String buildKey(String suffix) {
        return profileKeyPrefix + suffix;
    }
}
