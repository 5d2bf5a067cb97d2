/*
 * Looks the store package up in the PackageManager; a missing package raises
 * NameNotFoundException, which both checks turn into false.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Whether the store app is on the device and turned on.
 */
public class PlayMarketUtils {
    private static final String PLAY_MARKET_PACKAGE = "com.android.vending";

    private PlayMarketUtils() {
    }

    public static boolean isPlayMarketInstalled(Context context) {
        try {
            // Flags 0 asks for no extra package details, only whether the package exists.
            context.getPackageManager().getPackageInfo(PLAY_MARKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayMarketEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_MARKET_PACKAGE, 0);
            // An installed but disabled store gives false here while isPlayMarketInstalled still
            // gives true.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
