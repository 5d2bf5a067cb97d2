/*
 * Keeps one lazily created instance. Each entrance loads the account's window from preferences,
 * increments it and writes its serialized form back; reads deserialize the same string.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ru.pelraro.utils.datastructures.MonthlySlidingValue;

/**
 * Counts, per account, the app's launches made with that account current over the last 30 days.
 * Each account's window is kept serialized in its own shared preferences.
 */
public class EntranceStatistics {

    private static final String PREFS_NAME = "entrance_statistics";
    private static EntranceStatistics sInstance;

    private final SharedPreferences preferences;

    private EntranceStatistics(Context context) {
        // The application context is kept, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized EntranceStatistics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EntranceStatistics(context);
        }
        return sInstance;
    }

    public synchronized void registerEntrance(String account) {
        // Null or empty accounts are not counted, since the account is the preference key.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        MonthlySlidingValue value = load(account);
        value.increment();
        // apply writes in the background but updates the in-memory preferences at once, so the
        // next load under this lock sees the increment.
        preferences.edit().putString(account, value.serialize()).apply();
    }

    public synchronized int getMonthlyEntranceCount(String account) {
        return load(account).total();
    }

    /**
     * An account never seen loads from a null string.
     */
    private MonthlySlidingValue load(String account) {
        return new MonthlySlidingValue(preferences.getString(account, null));
    }
}
