// Stand-in for Flurry ads' FlurryAdErrorType (the Flurry SDK is not used here).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH,
    RENDER,
    CLICK
}
