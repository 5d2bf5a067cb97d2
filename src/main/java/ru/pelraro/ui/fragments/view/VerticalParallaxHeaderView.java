/*
 * Shifts every child vertically by half the offset it is given while its own bounds stay put, so
 * the content lags behind whatever drives the offset.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Header whose content moves up at half the speed the list below it scrolls.
 */
public class VerticalParallaxHeaderView extends FrameLayout {

    public VerticalParallaxHeaderView(Context context) {
        super(context);
    }

    public VerticalParallaxHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalParallaxHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxOffset(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            // Translation is visual only and does not change layout; an offset of -120 px moves
            // each child by -60 px.
            getChildAt(i).setTranslationY(offset / 2f);
        }
    }
}
