/*
 * Maps the total RAM from ActivityManager to a year through an ascending threshold table. The
 * result is cached in static fields on the first initialize call. getDeviceAge only reads that
 * cache, so it returns UNKNOWN until initialize has been called with a context.
 */
package ru.pelraro.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Estimates the year in which the device would have been a high-end one ("device age"), from the
 * total RAM it reports. Worked out once, on the first initialize; -1 until then or when unknown.
 */
public final class DeviceAgeProvider {

    public static final long UNKNOWN = -1L;

    private static final long MB = 1024L * 1024L;
    /**
     * Smallest RAM of a typical high-end device of each year, ascending.
     */
    private static final long[][] RAM_TO_YEAR = {
            {192 * MB, 2009},
            {290 * MB, 2010},
            {512 * MB, 2011},
            {1024 * MB, 2012},
            {1536 * MB, 2013},
            {2048 * MB, 2014},
            {3072 * MB, 2015},
            {4096 * MB, 2016},
            {6144 * MB, 2017},
            {8192 * MB, 2019},
            {12288 * MB, 2021},
    };

    private static volatile long sDeviceAge = UNKNOWN;
    private static volatile boolean sInitialized;

    private DeviceAgeProvider() {
    }

    public static void initialize(Context context) {
        // Fast path without the lock; the check is repeated inside it, so two threads racing here
        // compute the year once.
        if (sInitialized) {
            return;
        }
        synchronized (DeviceAgeProvider.class) {
            if (!sInitialized) {
                sDeviceAge = computeYear(context);
                // Set after the year is stored, so a thread that sees the flag also sees the year.
                // A computed UNKNOWN is cached too and never retried.
                sInitialized = true;
            }
        }
    }

    public static long getDeviceAge() {
        return sDeviceAge;
    }

    private static long computeYear(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return UNKNOWN;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long totalMem = info.totalMem;
        if (totalMem <= 0) {
            return UNKNOWN;
        }
        // The table ascends, so the last threshold not above totalMem wins: 3000 MB passes 2048 MB
        // but not 3072 MB, giving 2014. Anything under 192 MB stays at 2008.
        long year = 2008;
        for (long[] step : RAM_TO_YEAR) {
            if (totalMem >= step[0]) {
                year = step[1];
            }
        }
        return year;
    }
}
