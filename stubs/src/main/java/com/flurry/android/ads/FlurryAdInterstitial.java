// Stand-in for Flurry ads' FlurryAdInterstitial (the Flurry SDK is not used here): never ready; each fetch
// ends in a FETCH error ("no fill", code 1) told to the listener on the main thread.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdInterstitial {
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private FlurryAdTargeting targeting;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdInterstitial.this, FlurryAdErrorType.FETCH, 1);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Does nothing here, while the real call shows a fetched ad.
     */
    public void displayAd() {
    }

    public void destroy() {
        listener = null;
    }
}
