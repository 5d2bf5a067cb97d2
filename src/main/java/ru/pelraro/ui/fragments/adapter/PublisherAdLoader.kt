/*
 * Loads publisher interstitial and banner ads by passing the given request straight to the ad
 * object's loadAd; the caller builds the request.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class PublisherAdLoader : BaseAdLoader() {

    override fun loadInterstitialAd(ad: PublisherInterstitialAd, publisherAdRequest: PublisherAdRequest) {
        ad.loadAd(publisherAdRequest)
    }

    override fun loadBannerAd(adView: PublisherAdView, request: PublisherAdRequest) {
        adView.loadAd(request)
    }
}
