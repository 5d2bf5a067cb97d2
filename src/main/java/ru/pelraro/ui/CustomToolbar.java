/*
 * A Toolbar with two extra setters: one fades the background drawable, the other fades every
 * TextView placed directly in the toolbar, such as its title.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The screens' toolbar, whose background and title can fade out separately, as the About screen
 * does while its header scrolls away.
 */
public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param alpha 0 (clear) to 1 (opaque)
     */
    public void setBackgroundAlpha(float alpha) {
        Drawable background = getBackground();
        if (background != null) {
            // mutate keeps the new alpha from reaching other users of the same drawable state.
            // Alpha is clamped to 0..1 and scaled: 0.5 gives round(127.5) = 128, and 1.4 gives
            // 255.
            background.mutate().setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        }
    }

    public void setTitleAlpha(float alpha) {
        // Only direct children are checked, so a TextView nested inside another child keeps its
        // alpha; this value is not clamped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(alpha);
            }
        }
    }
}
