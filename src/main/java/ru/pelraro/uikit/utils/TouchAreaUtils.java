/*
 * One static helper that widens a view's touch area through its parent's TouchDelegate.
 */
package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes small views easier to hit.
 */
public final class TouchAreaUtils {

    private TouchAreaUtils() {
    }

    /**
     * Grows the area that takes touches for the view by the given pixels on every side, through a
     * touch delegate on its parent, once the view is laid out. The parent holds one delegate, so
     * the last view expanded in it wins.
     */
    public static void expandTouchArea(final View view, final int extraPx) {
        final View parent = (View) view.getParent();
        // A view not yet added to a parent is left as it is.
        if (parent == null) {
            return;
        }
        // Posting waits until after layout, so the hit rect holds the view's real bounds in the
        // parent's coordinates, which is what TouchDelegate expects.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                view.getHitRect(area);
                // For example, a 48 px square with extraPx 12 takes touches across 72 px.
                area.top -= extraPx;
                area.left -= extraPx;
                area.bottom += extraPx;
                area.right += extraPx;
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
