package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Counts the app's launches (a main screen created afresh) and the days since the first one. The
 * counts live in their own shared preferences; the launch count is cached in memory until
 * resetCache.
 */
public final class ContextUtils {

    private static final String PREFS_NAME = "launch_counters";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_LAST_LAUNCH_DAY = "last_launch_day";
    private static final String KEY_DAY_LAUNCH_COUNT = "day_launch_count";

    private static volatile Integer sLaunchCount;

    private ContextUtils() {
    }

    /**
     * Counts one launch, one for the current day, and an entrance of the current account.
     */
    public static synchronized void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        if (!prefs.contains(KEY_FIRST_LAUNCH_TIME)) {
            prefs.edit().putLong(KEY_FIRST_LAUNCH_TIME, now).apply();
        }
        int day = getCurrentDay(context);
        int dayLaunches = prefs.getInt(KEY_LAST_LAUNCH_DAY, 0) == day ? prefs.getInt(KEY_DAY_LAUNCH_COUNT, 0) : 0;
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit()
                .putInt(KEY_LAUNCH_COUNT, launches)
                .putInt(KEY_LAST_LAUNCH_DAY, day)
                .putInt(KEY_DAY_LAUNCH_COUNT, dayLaunches + 1)
                .apply();
        sLaunchCount = launches;
        EntranceStatistics.getInstance(context).registerEntrance(CommonDataManager.getCurrentLogin(context));
    }

    public static int getLaunchCount(Context context) {
        Integer launchCount = sLaunchCount;
        if (launchCount == null) {
            launchCount = prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
            sLaunchCount = launchCount;
        }
        return launchCount;
    }

    public static void resetCache(Context context) {
        sLaunchCount = null;
    }

    /**
     * The day of use, 1 on the day of the first launch.
     */
    public static int getCurrentDay(Context context) {
        long first = prefs(context).getLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(Math.max(0, System.currentTimeMillis() - first));
        return (int) days + 1;
    }

    /**
     * Where the app stands in a show-days sequence: its day of use.
     */
    public static int getSequenceNumber(Context context) {
        return getCurrentDay(context);
    }

    /**
     * The number of this launch within the current day.
     */
    public static int getCurrentSession(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getInt(KEY_LAST_LAUNCH_DAY, 0) == getCurrentDay(context) ? prefs.getInt(KEY_DAY_LAUNCH_COUNT, 0) : 0;
    }

    public static int getTotalSessions(Context context) {
        return getLaunchCount(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
