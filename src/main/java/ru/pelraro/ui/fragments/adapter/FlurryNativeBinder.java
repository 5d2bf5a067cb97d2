/*
 * Fills a TextBannerHolder's title, snippet and button texts from a Flurry native ad's headline,
 * summary and callToAction assets. It then registers the row's base view as the ad's tracking
 * view. A missing asset leaves its view showing an empty string.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

import ru.pelraro.ui.fragments.adapter.BannersAdapter.TextBannerHolder;

public class FlurryNativeBinder implements BannerAction<TextBannerHolder> {
    @NonNull
    private final FlurryAdNative nativeAd;

    public static FlurryNativeBinder create(@NonNull FlurryAdNative nativeAd) {
        return new FlurryNativeBinder(nativeAd);
    }

    private FlurryNativeBinder(@NonNull FlurryAdNative nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void bind(@NonNull TextBannerHolder holder) {
        String hedline = getAssetText("headline");
        String text = getAssetText("summary");
        String action = getAssetText("callToAction");
        holder.subjectView.setText(hedline);
        holder.snippetView.setText(text);
        holder.installButton.setText(action);
        // Removes any click listener earlier set on the base view before the view is handed to the
        // ad as its tracking view.
        holder.baseView.setOnClickListener(null);
        nativeAd.setTrackingView(holder.baseView);
    }

    private String getAssetText(@NonNull String assetName) {
        // Starts as "" so an asset the ad does not have gives empty text rather than null.
        String result = "";
        FlurryAdNativeAsset assetHeadLine = nativeAd.getAsset(assetName);
        if (assetHeadLine != null) {
            result = assetHeadLine.getValue();
        }
        return result;
    }
}
