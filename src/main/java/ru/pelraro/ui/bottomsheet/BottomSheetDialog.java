/*
 * Extends the support library's bottom sheet dialog so callers can reach its sliding behaviour
 * through the CustomBottomSheetBehavior wrapper.
 */
package ru.pelraro.ui.bottomsheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.FrameLayout;

/**
 * A bottom sheet dialog whose sliding behaviour can be listened to.
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    public BottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    /**
     * The behaviour of the sheet; the content must have been set.
     */
    public CustomBottomSheetBehavior<FrameLayout> getBehavior() {
        // Looks up the frame that the support dialog puts the content in and wraps the behaviour
        // attached to it. Each call builds a new wrapper around that same behaviour.
        FrameLayout sheet = (FrameLayout) findViewById(android.support.design.R.id.design_bottom_sheet);
        return CustomBottomSheetBehavior.from(sheet);
    }
}
