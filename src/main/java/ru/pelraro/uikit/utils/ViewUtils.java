/*
 * Static view helpers; disableClicks clears both flags because a view can still take long clicks
 * while plain clicks are off.
 */
package ru.pelraro.uikit.utils;

import android.view.View;

/**
 * Small view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view takes neither clicks nor long clicks any more.
     */
    public static void disableClicks(View view) {
        view.setClickable(false);
        view.setLongClickable(false);
    }
}
