/*
 * Builds one ScrollTracker for the host and forwards only each vertical scroll delta to it. dy is
 * positive while the list moves toward its end, and horizontal movement is ignored.
 */
package ru.pelraro.uikit.slide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Expands or collapses the host's sliding bars as a list scrolls, once the scroll in one direction
 * passes the touch slop and all of the host's conditions are met.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {

    private final SlideController.ScrollTracker tracker;

    public ScrollListener(Context context, SlideController.ConditionHost host) {
        tracker = new SlideController.ScrollTracker(context, host);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        tracker.onScrollDelta(dy);
    }
}
