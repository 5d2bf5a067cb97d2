// Stand-in for Google Mobile Ads' PublisherInterstitialAd (Play services ads are not here): never loaded; each
// load ends in "no fill" through its AdListener.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NoFill;

public final class PublisherInterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here, while the real call shows a loaded ad.
     */
    public void show() {
    }

    public void loadAd(PublisherAdRequest request) {
        NoFill.report(adListener);
    }
}
