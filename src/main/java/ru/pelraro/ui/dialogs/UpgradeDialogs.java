/*
 * Clears every key that starts with SHOWN_KEY_PREFIX from the default shared preferences in one
 * batched edit.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The dialogs shown once after an upgrade of the app (what is new, changed agreements). Each is
 * marked shown under its own key; an upgrade clears the marks so that they are shown again.
 */
public final class UpgradeDialogs {

    /**
     * resetShownDialogs removes only keys that begin with this prefix; every other preference is
     * left alone.
     */
    static final String SHOWN_KEY_PREFIX = "upgrade_dialog_shown_";

    private UpgradeDialogs() {
    }

    public static void resetShownDialogs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are only staged on the editor while the keys are iterated; they take effect
        // when apply runs.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(SHOWN_KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        // apply writes asynchronously; when no key matched, the edit is empty.
        editor.apply();
    }
}
