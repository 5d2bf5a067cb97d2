// Stand-in for the myTarget ad SDK' NativeAppwallAd (not used here): an app wall section whose loads report
// "no ad", so it never has banners.
package com.my.target.nativeads;

import android.content.Context;

import com.my.target.common.CustomParams;
import com.my.target.common.Delivery;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Collections;
import java.util.List;

public final class NativeAppwallAd {
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private long cachePeriod;
    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setCachePeriod(long cachePeriod) {
        this.cachePeriod = cachePeriod;
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Delivery.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAppwallAd.this);
                }
            }
        });
    }

    public List<NativeAppwallBanner> getBanners() {
        return Collections.emptyList();
    }

    /**
     * Both handlers do nothing in this stub; the SDK opens the banner's link and counts the click,
     * and records the show.
     */
    public void handleBannerClick(NativeAppwallBanner banner) {
    }

    public void handleBannerShow(NativeAppwallBanner banner) {
    }

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);

        void onClick(NativeAppwallBanner banner, NativeAppwallAd ad);

        void onDismiss(NativeAppwallAd ad);

        void onDisplay(NativeAppwallAd ad);
    }
}
