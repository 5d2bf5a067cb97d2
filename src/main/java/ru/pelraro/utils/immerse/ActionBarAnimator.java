/*
 * Slides the given view vertically in and out of place. show brings translationY back to 0 with a
 * decelerating 250 ms animation, and hide moves the view up by its measured height with an
 * accelerating one before setting it GONE. The two stored animators mark an animation in flight.
 * The shared inner listener clears both when either animation ends or is cancelled, so isVisible
 * reports false while a hide is still running.
 */
package ru.pelraro.utils.immerse;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ActionBarAnimator {
    private View view;

    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;

    public ActionBarAnimator(View view) {
        this.view = view;
    }

    /**
     * The view counts as hidden once a hide animation has started, even though it stays VISIBLE
     * until that animation ends.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE && hideAnimator == null;
    }

    public void show(boolean animate) {
        if (animate) {
            // A view that has not been laid out yet has height 0. Measuring it with unspecified
            // specs gives it a measured height, so it can start fully above its resting position.
            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(-view.getMeasuredHeight());
            }
            // Stops a running hide so that two animations do not drive translationY at the same
            // time.
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            showAnimator = view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(250)
                    .setListener(new VisibilityAnimatorListener(view, View.VISIBLE, View.VISIBLE));

            showAnimator.start();
        } else {
            // Jumps straight to the final state and does not touch the stored animators.
            view.setTranslationY(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (view.getHeight() == 0) {
                view.measure(0, 0);
                view.setTranslationY(0);
            }
            hideAnimator = view.animate()
                    .translationY(-view.getMeasuredHeight())
                    .setInterpolator(new AccelerateInterpolator(1.2f))
                    .setDuration(250)
                    .setListener(new VisibilityAnimatorListener(view, View.VISIBLE, View.GONE));
            hideAnimator.start();
        } else {
            view.setTranslationY(-view.getMeasuredHeight());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Applies startVisibility when the animation begins and endVisibility when it finishes. Show
     * and hide both start with VISIBLE, so a GONE view becomes visible before it slides.
     */
    private class VisibilityAnimatorListener implements Animator.AnimatorListener {
        private final int startVisibility;
        private final int endVisibility;
        private View view;

        public VisibilityAnimatorListener(View v, int startVis, int endVis) {
            view = v;
            startVisibility = startVis;
            endVisibility = endVis;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            view.setVisibility(startVisibility);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(endVisibility);
            // Clearing both markers here is what lets isVisible return true again once a hide has
            // finished.
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hideAnimator = null;
            showAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
