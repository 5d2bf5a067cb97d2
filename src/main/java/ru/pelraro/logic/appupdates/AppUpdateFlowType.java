/*
 * Lists the update flow kinds, parsed from text without regard to case.
 */
package ru.pelraro.logic.appupdates;

import android.support.annotation.NonNull;

import java.util.Locale;

public enum AppUpdateFlowType {
    IMMEDIATE, FLEXIBLE_ACCEPT, FLEXIBLE_BG;

    @NonNull
    public static AppUpdateFlowType from(@NonNull String name) {
        try {
            // Locale.ENGLISH keeps the upper-casing the same on every device locale. For example,
            // "flexible_bg" becomes FLEXIBLE_BG.
            return valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // Any unknown name falls back to FLEXIBLE_ACCEPT, so this method never returns null.
            return FLEXIBLE_ACCEPT;
        }
    }
}
