// Stand-in for Flurry ads' FlurryAdTargeting (the Flurry SDK is not used here).
package com.flurry.android.ads;

public class FlurryAdTargeting {
    private boolean enableTestAds;

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }
}
