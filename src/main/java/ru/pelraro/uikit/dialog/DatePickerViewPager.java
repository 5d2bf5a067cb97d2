/*
 * A ViewPager whose swiping can be switched off through setEnabled. Its height is fixed to a whole
 * number of pages: the natural height of one page times a page count read from resources.
 */
package ru.pelraro.uikit.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.uikit.UikitIds;

public class DatePickerViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    private int measuredPageHeight = 0;

    public DatePickerViewPager(Context context) {
        super(context);
    }

    public DatePickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enabled here means swipeable only. The override neither calls nor changes the view's own
     * enabled state.
     */
    @Override
    public boolean isEnabled() {
        return swipeEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Every adapter set here starts at page 1000, which leaves up to that many pages before
        // the first one shown.
        super.setAdapter(adapter);
        setCurrentItem(1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, both touch methods return false, so the pager neither consumes nor
        // intercepts touches and they fall through to its children.
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);

        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lays out the pages so that a child exists to measure. The child then gets
        // the pager's exact width and an unbounded height, so it reports its natural height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height of one page is measured once and then reused
        if (getChildCount() > 0 && measuredPageHeight == 0) {
            View child = getChildAt(0);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            measuredPageHeight = child.getMeasuredHeight();
        }
        // Example: a page of 120 px with a page count of 2 gives an exact height of 240 px. Before
        // any child exists the height is 0, and the page is measured on a later pass.
        int height = measuredPageHeight * getVisiblePageCount();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getVisiblePageCount() {
        return getResources().getInteger(UikitIds.DimenIds.date_picker_page_count);
    }
}
