/*
 * A single check taking a context, answered in VersionUpgradeChecker by comparing the stored and
 * current versions.
 */
package ru.pelraro.util;

import android.content.Context;

/**
 * Tells whether the app has been upgraded since its version was last recorded.
 */
public interface UpgradeChecker {

    boolean isUpgraded(Context context);
}
