/*
 * Animates a view's height open from zero to its measured content height, or closed from that
 * height down to zero. Afterwards it restores the height the layout params held when the animator
 * was built. Each animation measures its target height once when created and writes it frame by
 * frame into the layout params. A shared listener clears the busy flag and resets the height. Only
 * one animation runs at a time, and a request made while one is running is refused.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class ExpandCollapseAnimator {

	private final View view;
	/**
	 * Captured once at construction and written back after every animation, so any layout height
	 * set elsewhere in between is overwritten.
	 */
	private final int originalHeight;
	private final long duration;
	private final Interpolator interpolator;
	/**
	 * Set when an animation starts and cleared in onAnimationEnd, and expand and collapse return
	 * false while it is set.
	 */
	private boolean animating;

	public ExpandCollapseAnimator(View view) {
		this.view = view;
		originalHeight = view.getLayoutParams().height;
		duration = 150;
		interpolator = new AccelerateDecelerateInterpolator();
	}

	public boolean expand() {
		if (!animating) {
			startAnimation(new ExpandAnimation(view));
			return true;
		}
		return false;
	}

	public boolean collapse() {
		if (!animating) {
			startAnimation(new CollapseAnimation(view));
			return true;
		}
		return false;
	}

	private void startAnimation(Animation animation) {
		animating = true;
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		animation.setAnimationListener(new ResetHeightListener());
		view.startAnimation(animation);
	}

	private class ResetHeightListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;

			view.post(new Runnable() {
				@Override
				public void run() {
					// Puts back the construction-time height so the view is not left at the last
					// animated pixel value.
					view.getLayoutParams().height = originalHeight;
					view.requestLayout();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private static class HeightAnimation extends Animation {
		private final View view;
		private final int targetHeight;

		public HeightAnimation(View view) {
			this.view = view;
			targetHeight = measureTargetHeight(view);
		}

		private int measureTargetHeight(View v) {
			// largest size a measure spec can hold, so the height is effectively unbounded
			v.measure(View.MeasureSpec.makeMeasureSpec(measureAvailableWidth(v), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
			return v.getMeasuredHeight();
		}

		private int measureAvailableWidth(View v) {
			// The view must have a parent that is a View, and the parent's width minus its
			// horizontal padding is the width offered for measuring.
			View parent = (View) v.getParent();
			return parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		}

		public int getTargetHeight() {
			return targetHeight;
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

		public View getView() {
			return view;
		}
	}

	private static class CollapseAnimation extends HeightAnimation {
		public CollapseAnimation(View view) {
			super(view);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			View view = getView();
			// Shrinks from the target: with a target of 200 px and interpolatedTime 0.25, the
			// height is 150.
			view.getLayoutParams().height = (int) (getTargetHeight() * (1 - interpolatedTime));
			view.requestLayout();

			if (interpolatedTime >= 1) {
				// Hidden on the last frame, so it stays hidden once the listener restores the
				// original height.
				view.setVisibility(View.GONE);
			}
		}
	}

	private static class ExpandAnimation extends HeightAnimation {
		public ExpandAnimation(View view) {
			super(view);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			View view = getView();
			// Made visible on the first frame before it grows, and a measured target of 0 leaves
			// the height untouched.
			view.setVisibility(View.VISIBLE);
			if (getTargetHeight() > 0) {
				view.getLayoutParams().height = (int) (getTargetHeight() * interpolatedTime);
				view.requestLayout();
			}
		}
	}
}
