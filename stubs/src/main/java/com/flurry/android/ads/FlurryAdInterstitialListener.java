// Stand-in for Flurry ads' FlurryAdInterstitialListener (the Flurry SDK is not used here).
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener {
    void onFetched(FlurryAdInterstitial ad);

    void onRendered(FlurryAdInterstitial ad);

    void onDisplay(FlurryAdInterstitial ad);

    void onClose(FlurryAdInterstitial ad);

    void onAppExit(FlurryAdInterstitial ad);

    void onClicked(FlurryAdInterstitial ad);

    void onVideoCompleted(FlurryAdInterstitial ad);

    void onError(FlurryAdInterstitial ad, FlurryAdErrorType errorType, int errorCode);
}
