/*
 * Remembers which permissions were already requested, as booleans in a private "permissions"
 * preferences file keyed by permission name. A permission reads as unrequested until marked; apply
 * writes the flag asynchronously.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPermissionAccess implements PermissionAccess.PermissionsAccessHistory {
    private SharedPreferences prefs;

    public SharedPermissionAccess(Context context) {
        prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    @Override
    public boolean wasRequested(Permission permission) {
        return prefs.getBoolean(permission.getName(), false);
    }

    @Override
    public void markRequested(Permission permission) {
        prefs.edit().putBoolean(permission.getName(), true).apply();
    }
}
