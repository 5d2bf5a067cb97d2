// Stand-in for Flurry ads' FlurryAdNativeAsset (the Flurry SDK is not used here): a named value of a
// native ad.
package com.flurry.android.ads;

public class FlurryAdNativeAsset {
    private final String value;

    FlurryAdNativeAsset(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
