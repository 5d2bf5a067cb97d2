/*
 * Binds text native ad content to a text banner holder. The headline, body and call-to-action text
 * go into the holder's views, and then the content's bindAd is given this binder. populate then
 * registers those three views on the native ad view and sets the ad on it.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ru.pelraro.ui.fragments.adapter.nativead.NativeAdContent;

public class NativeAdBinder implements NativeAdContent.NativeAdBinder, BannerAction<BannersAdapter.TextBannerHolder> {

    @NonNull
    private final NativeAdContent adData;

    public static NativeAdBinder create(@NonNull NativeAdContent ad) {
        return new NativeAdBinder(ad);
    }

    private NativeAdBinder(@NonNull NativeAdContent adData) {
        this.adData = adData;
    }

    @Override
    public void bind(@NonNull BannersAdapter.TextBannerHolder holder) {
        holder.subjectView.setText(adData.getHeadline());
        holder.snippetView.setText(adData.getBody());
        holder.installButton.setText(adData.getCallToAction());
        // bindAd receives this binder, so that populate can attach the views filled above to the
        // ad view.
        adData.bindAd(holder, this);
    }

    @Override
    public void populate(BannersAdapter.TextBannerHolder holder, UnifiedNativeAd content) {
        UnifiedNativeAdView adView = holder.adView;
        // The asset views are registered first, and then the native ad is set on the view, which
        // tracks the views registered by then.
        adView.setHeadlineView(holder.subjectView);
        adView.setBodyView(holder.snippetView);
        adView.setCallToActionView(holder.installButton);
        adView.setNativeAd(content);
    }

}
