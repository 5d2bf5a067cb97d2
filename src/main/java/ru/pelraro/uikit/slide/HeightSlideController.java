/*
 * Slides one content view vertically between y 0 (shown) and minus its own height (hidden). It
 * follows only the shown flag, because its factory is registered as a show factory. ScrollListener
 * feeds RecyclerView vertical scroll deltas into a ScrollTracker, which decides expansion through
 * the given ConditionHost.
 */
package ru.pelraro.uikit.slide;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeightSlideController extends SlideController {

    private final View contentView;

    protected HeightSlideController(View anchorView, View contentView, int slideDistance) {
        super(anchorView, slideDistance);
        this.contentView = contentView;
        addShowFactory(new HeightAnimatorFactory());
    }

    /**
     * The int passed in is the duration scale from applyState: 0 for a forced jump, otherwise the
     * slide distance. For example, with a height of 200 and a scale of 300, hiding from y 0 takes
     * 200 / (200 / 300) = 300 ms, and hiding from y -100 takes 150 ms.
     */
    private class HeightAnimatorFactory implements AnimatorFactory {

        @Override
        public Animator createShowAnimator(int offset) {
            return createSlideAnimator(contentView, getShownOffset(), getTravelDistance(), offset);
        }

        @Override
        public Animator createHideAnimator(int offset) {
            return createSlideAnimator(contentView, getHiddenOffset(), getTravelDistance(), offset);
        }

        private float getHiddenOffset() {
            return -contentView.getHeight();
        }

        private float getTravelDistance() {
            return getShownOffset() - getHiddenOffset();
        }

        private float getShownOffset() {
            return 0;
        }
    }

    public static SlideController create(View anchorView, View view, int slideDistance) {
        return new HeightSlideController(anchorView, view, slideDistance);
    }

    @Override
    protected boolean canAnimate() {
        // A zero height would make the travel distance zero and break the duration division, so
        // animation waits until the content view has a height.
        return super.canAnimate() && contentView.getHeight() != 0;
    }

    @Override
    public int getTargetHeight() {
        return contentView.getMeasuredHeight();
    }

    @Override
    protected boolean shouldAnimateShow() {
        return true;
    }

    @Override
    protected boolean shouldAnimateHide() {
        return true;
    }

    public static class ScrollListener extends RecyclerView.OnScrollListener {

        private final ScrollTracker tracker;

        public ScrollListener(Context context, ConditionHost callback) {
            tracker = new ScrollTracker(context, callback);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the vertical delta is tracked; dx is ignored.
            tracker.onScrollDelta(dy);
        }
    }
}
