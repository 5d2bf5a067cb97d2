/*
 * Base for per-account-type auth apps, which turn an account type and context into an
 * AuthAppConfig. It also gives subclasses a boolean lookup in the default shared preferences.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.util.log.Log;

public abstract class AuthApp {

    private static final Log log = Log.getLog(AuthApp.class);

    public abstract AuthAppConfig getAppConfig(String accountType, Context context);

    /**
     * Reads from the app's default SharedPreferences; a key that was never written yields false.
     */
    protected boolean getBooleanPref(Context context, String pref) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pref, false);
    }
}
