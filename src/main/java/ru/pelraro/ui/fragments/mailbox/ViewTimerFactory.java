/*
 * Creates ViewTimers started at the current wall-clock time, choosing the frequency from the
 * banner's current ads provider.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class ViewTimerFactory {

	public ViewTimer createForBanner(@Nullable AdvertisingBanner advertisingBanners) {
		ViewTimer viewTimer = new ViewTimer(System.currentTimeMillis());
		// A null banner keeps the constructor's default frequency of 5.
		if (advertisingBanners == null) {
			return viewTimer;
		}
		AdsProvider provider = advertisingBanners.getCurrentProvider();
		// Only a server carousel provider raises the frequency to 60; a null provider or any other
		// type keeps 5.
		if (provider != null && provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL) {
			viewTimer.setFrequency(60);
		}
		return viewTimer;
	}

	public ViewTimer createDefault() {
		ViewTimer viewTimer = new ViewTimer(System.currentTimeMillis());
		// Timers without a banner use a frequency of 100 instead of the default 5.
		viewTimer.setFrequency(100);
		return viewTimer;
	}
}
