// Stand-in for the Facebook Audience Network SDK' InterstitialAd (no ad network here): every load ends in "no fill", told to
// the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * The bid is ignored.
     */
    public void loadAdFromBid(String bid) {
        loadAd();
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
