/*
 * Looks up the on-screen navigation bar size, in pixels, from the framework's own dimension
 * resources. getNavBarHeight returns getNavBarSize when hasBottomNavBar is false, and 0 when it is
 * true. getNavBarSize itself gives 0 on devices with a permanent menu or back key, or when the
 * resource is not found.
 */
package ru.pelraro.utils.immerse;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

class NavBarHeightHelper {
    private int getNavBarSize(Context context) {
        // Devices with a permanent menu key or a hardware back key have no on-screen navigation bar.
        if (ViewConfiguration.get(context).hasPermanentMenuKey() |
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            return 0;
        }

        Resources resources = context.getResources();

        // Portrait always reads navigation_bar_height. Landscape reads
        // navigation_bar_height_landscape on large screens and navigation_bar_width on smaller
        // ones.
        int orientation = resources.getConfiguration().orientation;
        int resourceId;
        if (isLargeScreen(context)) {
            resourceId = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    : resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        } else {
            resourceId = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    : resources.getIdentifier("navigation_bar_width", "dimen", "android");
        }

        // getIdentifier returns 0 for an unknown name, which becomes a size of 0 here.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private static boolean isLargeScreen(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // The mask isolates the size bits of screenLayout, so both LARGE and XLARGE pass.
        return ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public int getNavBarHeight(Context context) {
        if (!hasBottomNavBar(context)) {
            return getNavBarSize(context);
        } else {
            return 0;
        }
    }

    private boolean hasBottomNavBar(Context context) {
        // True only when the app's display area is smaller than the real display and
        // isTabletLayout returns false.
        return hasNavigationBar(context) && !isTabletLayout(context);
    }

    private boolean isTabletLayout(Context context) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Worked case: a 1080x1920 portrait screen with smallestScreenWidthDp 360 fails the first
        // test but passes width < height, so it counts as tablet layout. The same screen in
        // landscape, 1920x1080, returns false.
        boolean isLargeScreen = metrics.widthPixels == metrics.heightPixels || configuration.smallestScreenWidthDp >= 600;
        isLargeScreen = isLargeScreen || metrics.widthPixels < metrics.heightPixels;
        return isLargeScreen;
    }

    @TargetApi(17)
    private boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point realSize = new Point();
        // getRealSize needs API 17, hence the annotation. It gives the full display size, while
        // getMetrics gives the area available to the app.
        windowManager.getDefaultDisplay().getRealSize(realSize);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // A navigation bar taking space makes the app's sum smaller. For example, an app size of
        // 1080x1794 against a real size of 1080x1920 returns true.
        return (metrics.heightPixels + metrics.widthPixels) != (realSize.y + realSize.x);
    }

}
