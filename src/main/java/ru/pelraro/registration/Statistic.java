/*
 * Static helpers that read and write two values in the given SharedPreferences: a registration
 * flag that defaults to false and an enter type that defaults to ENTER_TYPE_NONE. Writes use
 * apply, so they are queued and reach disk asynchronously.
 */
package ru.pelraro.registration;

import android.content.SharedPreferences;

/**
 * How the user came into the app, kept until the analytics read it: after a registration, or
 * after a login (2 for the first account, 3 for one more; 0 for none).
 */
public class Statistic {

    public static final int ENTER_TYPE_NONE = 0;
    public static final int ENTER_TYPE_LOGIN = 2;
    /**
     * setEnterType stores any int, so a value other than these constants comes back unchanged from
     * getEnterType.
     */
    public static final int ENTER_TYPE_LOGIN_MULTIPLE = 3;

    private static final String KEY_REGISTRATION = "statistic_registration";
    private static final String KEY_ENTER_TYPE = "statistic_enter_type";

    /**
     * Not instantiable; every member is static.
     */
    private Statistic() {
    }

    public static boolean getRegistrationFlag(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_REGISTRATION, false);
    }

    public static void setRegistrationFlag(SharedPreferences prefs, boolean registration) {
        prefs.edit().putBoolean(KEY_REGISTRATION, registration).apply();
    }

    public static int getEnterType(SharedPreferences prefs) {
        return prefs.getInt(KEY_ENTER_TYPE, ENTER_TYPE_NONE);
    }

    public static void setEnterType(SharedPreferences prefs, int enterType) {
        prefs.edit().putInt(KEY_ENTER_TYPE, enterType).apply();
    }
}
