// Stand-in for the myTarget ad SDK' NativeAd (not used here): each load reports "no ad" to the listener.
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.common.Delivery;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public final class NativeAd {
    private final int slotId;
    private NativeAdListener listener;
    private View registeredView;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Delivery.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return null;
    }

    public void registerView(View view) {
        // Only the view is kept here, so no shows or clicks are tracked and onShow and onClick
        // never run; the SDK reports them through the listener.
        registeredView = view;
    }

    public void registerView(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
