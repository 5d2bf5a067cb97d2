/*
 * Reads a long from the default preferences and compares it with a constant built into the app.
 */
package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Compares the version recorded in the default shared preferences (written by AppUpgradeSetup after
 * its upgrade tasks) with the build's own: a different one, or none, means an upgrade.
 */
public class VersionUpgradeChecker implements UpgradeChecker {

    static final long APP_VERSION = 26855L;
    private static final String KEY_APP_VERSION = "app_version";

    @Override
    public boolean isUpgraded(Context context) {
        // A missing key reads as -1, which never equals APP_VERSION, so a fresh install counts as
        // upgraded.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_APP_VERSION, -1L) != APP_VERSION;
    }
}
