/*
 * Gates both touch entry points on one flag. Once disableScroll is called, the pager neither takes
 * touches from its pages nor handles drags itself, but pages can still be changed from code.
 * Nothing here sets the flag back to true.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping between pages can be turned off.
 */
public class ScrollableViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before the superclass sees the event, so with scrolling off the pages
        // keep every touch.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
