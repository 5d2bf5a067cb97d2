// Stand-in for Google Mobile Ads' UnifiedNativeAd (Play services ads are not here): the assets of a native ad.
// No ad is ever served here, so none is made.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getIcon();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract Bundle getExtras();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
