/*
 * Wraps a support BottomSheetBehavior so callers reach only its state and a single callback. from
 * builds a wrapper around the behaviour attached to the view, and setStateCallback passes the
 * callback straight through to it.
 */
package ru.pelraro.ui.bottomsheet;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/**
 * The sliding behaviour of a bottom sheet, with one callback for its state changes and slides.
 */
public class CustomBottomSheetBehavior<V extends View> {

    /**
     * Told of the sheet's state (BottomSheetBehavior.STATE_*) and of its slides.
     */
    public abstract static class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    private final BottomSheetBehavior<V> behavior;

    CustomBottomSheetBehavior(BottomSheetBehavior<V> behavior) {
        this.behavior = behavior;
    }

    public static <V extends View> CustomBottomSheetBehavior<V> from(@NonNull V view) {
        return new CustomBottomSheetBehavior<>(BottomSheetBehavior.from(view));
    }

    public void setStateCallback(BottomSheetStateCallback callback) {
        // setBottomSheetCallback keeps one callback, so a second call replaces the first rather
        // than adding to it.
        behavior.setBottomSheetCallback(callback);
    }

    public int getState() {
        return behavior.getState();
    }
}
