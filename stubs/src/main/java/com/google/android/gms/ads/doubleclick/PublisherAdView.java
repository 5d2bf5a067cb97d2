// Stand-in for Google Mobile Ads' PublisherAdView (Play services ads are not here): an empty banner view whose
// loads always end in "no fill" through its AdListener.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.NoFill;

public class PublisherAdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Sizes, manual impressions, the correlator, pause and resume are all ignored here, and the
     * view stays empty.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setManualImpressionsEnabled(boolean enabled) {
    }

    public void setCorrelator(Correlator correlator) {
    }

    public void recordManualImpression() {
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(PublisherAdRequest request) {
        NoFill.report(adListener);
    }

    public void pause() {
    }

    public void resume() {
    }
}
