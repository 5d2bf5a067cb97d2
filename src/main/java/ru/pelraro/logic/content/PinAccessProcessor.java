/*
 * Handles a PIN access denial. The denied access queues its callback, at most one PIN screen is
 * shown at a time, and the screen's result code decides whether queued accesses are retried or
 * cancelled.
 */
package ru.pelraro.logic.content;

import android.app.Activity;

import ru.pelraro.ui.fragments.settings.pin.PinCallback;

public class PinAccessProcessor extends AccessProcessor<PinAccessProcessor.PinAccessHost> {

	private static final long serialVersionUID = 749858828080155916L;
	private boolean mWaitingPin;

	public void onPinAccessDenied(AccessCallBack callBack) {
		addAccessCallback(callBack);
		if (!mWaitingPin) {
			if (isStateGoodEnoughForProblemResolve()) {
				mWaitingPin = true;
				getHost().showPinScreen();
			} else {
				retryAccess();
			}
		}
	}

	@Override
	protected boolean isStateGoodEnoughForProblemResolve() {
		return super.isStateGoodEnoughForProblemResolve() && getHost().isHostReady();
	}

	/**
	 * The flag is cleared first so that a later denial can show the screen again. Result 7629
	 * cancels, then resets the stored PIN and tells the host. Any other non-OK code cancels and
	 * reports a rejection.
	 */
	public void onPinActivityResult(int resultCode) {
		mWaitingPin = false;
		if (resultCode == Activity.RESULT_OK) {
			retryAccess();
		} else if (resultCode == 7629) {
			cancelAccess();
			getHost().getPinSettings().resetPin();
			getHost().onPinReset();
		} else {
			cancelAccess();
			getHost().onPinRejected();
		}
	}

	public interface PinAccessHost {
		void showPinScreen();

		boolean isHostReady();

		PinCallback getPinSettings();

		void onPinReset();

		void onPinRejected();
	}
}
