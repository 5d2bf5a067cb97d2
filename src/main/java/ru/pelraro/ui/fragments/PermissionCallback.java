/*
 * Declares the two outcomes, granted or denied, reported for a Permission.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.logic.content.Permission;

public interface PermissionCallback {
    void onPermissionGranted(Permission permission);
    void onPermissionDenied(Permission permission);
}
