/*
 * The kinds of update rule, parsed from text without regard to case.
 */
package ru.pelraro.logic.appupdates;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public enum AppUpdateRuleType {
    DATE, VERSION;

    @Nullable
    public static AppUpdateRuleType from(@NonNull String type) {
        try {
            return valueOf(type.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // Unlike the flow type, an unknown type gives null, so callers must handle a rule with
            // no type.
            return null;
        }
    }
}
