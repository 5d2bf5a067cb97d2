/*
 * Declares one callback that receives a Permission once it has been checked.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.logic.content.Permission;

public interface PermissionRequestListener {
    void onPermissionChecked(Permission permission);
}
