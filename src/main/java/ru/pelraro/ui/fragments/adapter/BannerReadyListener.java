/*
 * Receives a banner through onBannerCloseAlt.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.AdvertisingBanner;

interface BannerReadyListener
{
	void onBannerCloseAlt(AdvertisingBanner banner);
}
