/*
 * Package-private static wrappers that read a pointer's id, x and y straight from a MotionEvent at
 * the given pointer index.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.MotionEvent;

class MotionEventPointer {

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
