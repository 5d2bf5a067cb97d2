/*
 * Reports the feature as enabled for every context; the argument is never read.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

public class FeatureFlags {
    public static boolean isEnabled(Context context) {
        return true;
    }
}
