/*
 * Wraps a PageSettledListener and forwards every ViewPager page callback to it. It adds an
 * onPageSettled report whose timing and position are chosen by subclasses through shouldSnap and
 * getTargetPosition.
 */
package ru.pelraro.ui;

import android.support.v4.view.ViewPager;

public abstract class PageSwitchListener implements ViewPager.OnPageChangeListener {

    private final PageSettledListener pageSettledListener;

    public PageSwitchListener(PageSettledListener pageSettledListener) {
        this.pageSettledListener = pageSettledListener;
    }

    @Override
    public void onPageScrolled(int position, float v, int i2) {
        pageSettledListener.onPageScrolled(position, v, i2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageSettledListener.onPageScrollStateChanged(state);
        // The raw state change is forwarded first, so the wrapped listener sees it before the
        // settled notification.
        if (shouldSnap(state)) {
            pageSettledListener.onPageSettled(getTargetPosition());
        }
    }

    @Override
    public void onPageSelected(int position) {
        pageSettledListener.onPageSelected(position);
    }

    /**
     * Called with each scroll state; returning true triggers onPageSettled with getTargetPosition.
     */
    protected abstract boolean shouldSnap(int state);

    protected abstract int getTargetPosition();

    public interface PageSettledListener extends ViewPager.OnPageChangeListener {

        void onPageSettled(int position);
    }
}
