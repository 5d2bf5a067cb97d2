/*
 * Reads each toggle as a boolean from a private preference file, defaulting to false when the key
 * is absent.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Feature toggles kept in their own shared preferences; each is off until set.
 */
public class FeatureTogglesImpl implements FeatureToggles {

    private static final String PREFS_NAME = "feature_toggles";
    private static final String KEY_AD_CLICK_ALLOWED = "ad_click_allowed";

    private final SharedPreferences preferences;

    public FeatureTogglesImpl(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAdClickAllowed() {
        // Off unless true has been stored under this key in the feature_toggles file.
        return preferences.getBoolean(KEY_AD_CLICK_ALLOWED, false);
    }
}
