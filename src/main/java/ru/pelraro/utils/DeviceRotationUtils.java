/*
 * Static checks of Build.VERSION.SDK_INT that let callers choose behaviour per platform level.
 * Most return isAtLeastOreo or its negation, so they all change together at Android O.
 * setScreenshotsBlocked sets or clears FLAG_SECURE on the activity's window.
 */
package ru.pelraro.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Checks of what the running Android version allows, and the window's screenshot protection.
 */
public class DeviceRotationUtils {

    private DeviceRotationUtils() {
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The platform JobScheduler takes the jobs from Android O, where background services may no
     * longer be started directly.
     */
    public static boolean isRotationEnabled() {
        // Gives the same answer as isAtLeastOreo.
        return isAtLeastOreo();
    }

    public static boolean canStartServiceDirectly() {
        // True only below Android O.
        return !isAtLeastOreo();
    }

    /**
     * Notification channels, and with them the system notification settings, came with Android O.
     */
    public static boolean hasSystemNotificationSettings() {
        return isAtLeastOreo();
    }

    /**
     * Every view has a foreground drawable from Android M.
     */
    public static boolean supportsViewForeground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The user-chosen rotation orientations appeared in Android 4.3; before it the screen rotation
     * setting cannot be offered.
     */
    public static boolean isRotationFixed() {
        // True only below JELLY_BEAN_MR2.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * From Android O file sizes are shown in decimal units (1 kB = 1000 bytes).
     */
    public static boolean usesDecimalUnits() {
        return isAtLeastOreo();
    }

    public static void setScreenshotsBlocked(Activity activity, boolean blocked) {
        if (blocked) {
            // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
            // displays; clearing the flag allows them again.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
