/*
 * Static entry points for reading a pointer's id and coordinates from a MotionEvent by pointer
 * index. Each call goes to the shared IMPL accessor, which the static initializer sets to
 * DefaultPointerAccessor. That accessor delegates to MotionEventPointer, which reads the event
 * directly.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.MotionEvent;

public class MotionEventHelper {

    /**
     * Set once when the class loads and used by every static method.
     */
    static final PointerAccessor IMPL;

    public static float getX(MotionEvent event, int pointerIndex) {
        return IMPL.getX(event, pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return IMPL.getY(event, pointerIndex);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return IMPL.getPointerId(event, pointerIndex);
    }

    /**
     * pointerIndex is an index into the event's current pointers, not a pointer id.
     */
    static interface PointerAccessor {

        int getPointerId(MotionEvent event, int pointerIndex);

        float getX(MotionEvent event, int pointerIndex);

        float getY(MotionEvent event, int pointerIndex);
    }

    static class DefaultPointerAccessor implements PointerAccessor {

        @Override
        public int getPointerId(MotionEvent event, int pointerIndex) {
            return MotionEventPointer.getPointerId(event, pointerIndex);
        }

        @Override
        public float getX(MotionEvent event, int pointerIndex) {
            return MotionEventPointer.getX(event, pointerIndex);
        }

        @Override
        public float getY(MotionEvent event, int pointerIndex) {
            return MotionEventPointer.getY(event, pointerIndex);
        }
    }

    static {
        IMPL = new DefaultPointerAccessor();
    }
}
