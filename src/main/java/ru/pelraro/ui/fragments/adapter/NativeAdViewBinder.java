/*
 * Registers a checkbox banner row with a Facebook NativeAd, using baseView as the root and the
 * install button, snippet, subject and checkbox as clickable views. It sets no text or images.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class NativeAdViewBinder
        implements BannerAction<BannersAdapter.CheckboxBannerHolder> {

    @NonNull
    private final NativeAd nativeAd;

    public static NativeAdViewBinder of(@NonNull NativeAd nativeAd) {
        return new NativeAdViewBinder(nativeAd);
    }

    private NativeAdViewBinder(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void bind(@NonNull BannersAdapter.CheckboxBannerHolder holder) {
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.installButton);
        clickableViews.add(holder.snippetView);
        clickableViews.add(holder.subjectView);
        // The checkbox is part of the ad's clickable views.
        clickableViews.add(holder.checkbox);

        nativeAd.registerViewForInteraction(holder.baseView, clickableViews);
    }
}
