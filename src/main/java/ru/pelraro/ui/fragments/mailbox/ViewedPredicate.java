/*
 * Adapts the viewed-enough check to a Predicate: a timer passes once its accumulated millis reach
 * its threshold, so 500 passes and 499 fails with the default threshold.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.android.internal.util.Predicate;

public class ViewedPredicate implements Predicate<ViewTimer> {

	@Override
	public boolean apply(ViewTimer value) {
		return isViewedEnough(value);
	}

	public boolean isViewedEnough(ViewTimer viewTimer) {
		return viewTimer.getViewedMillis() >= viewTimer.getThreshold();
	}
}
