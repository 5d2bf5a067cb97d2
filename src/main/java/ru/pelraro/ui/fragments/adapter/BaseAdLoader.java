/*
 * Declares the two loading calls a concrete loader must supply. Each call receives the ad object
 * to fill and an already-built request, so the caller never chooses how loading is started.
 */
package ru.pelraro.ui.fragments.adapter;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Starts the loading of publisher ads: an interstitial or a banner view.
 */
public abstract class BaseAdLoader {

    public abstract void loadInterstitialAd(PublisherInterstitialAd ad, PublisherAdRequest publisherAdRequest);

    public abstract void loadBannerAd(PublisherAdView adView, PublisherAdRequest request);
}
