/*
 * Installs a permissions history that stores one boolean per permission in a private preferences
 * file, keyed by the permission's name.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;

/**
 * Hands the application the history of the permissions that were already requested, kept in
 * shared preferences.
 */
class PermissionAccessHistorySetup implements SetUpStep {

    private static final String PREFS_NAME = "permission_access_history";

    @Override
    public void setUp(MailApplication application) {
        application.setPermissionAccessHistory(new PrefsPermissionsAccessHistory(
                application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)));
    }

    private static class PrefsPermissionsAccessHistory implements PermissionAccess.PermissionsAccessHistory {

        private final SharedPreferences mPreferences;

        PrefsPermissionsAccessHistory(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        @Override
        public boolean wasRequested(Permission permission) {
            // Absent keys read as false, so a permission never marked counts as not yet requested.
            return mPreferences.getBoolean(permission.getName(), false);
        }

        @Override
        public void markRequested(Permission permission) {
            // Only ever writes true, and nothing in the class clears it; apply updates memory at
            // once and saves to disk in the background, so wasRequested sees the change
            // immediately.
            mPreferences.edit().putBoolean(permission.getName(), true).apply();
        }
    }
}
