/*
 * Hosts a single SlidingTabStrip, created in the constructor, that matches the scroll view's width
 * and wraps its content in height. The tab colorizer is handed straight to the strip. The scroll
 * bar is hidden, and fillViewport stretches the strip when the tabs are narrower than the view.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling row of tabs drawn by a SlidingTabStrip.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the selected-tab indicator and of the dividers, per tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        // Delegates so the strip is created and added on every construction path.
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }
}
