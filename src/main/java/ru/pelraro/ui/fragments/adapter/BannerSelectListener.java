/*
 * Receives the AdvertisingBanner that has been selected.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.AdvertisingBanner;

public interface BannerSelectListener {
    void onBannerSelected(AdvertisingBanner banner);
}
