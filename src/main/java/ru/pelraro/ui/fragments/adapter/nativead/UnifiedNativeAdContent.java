/*
 * Adapts a Google Mobile Ads UnifiedNativeAd to the NativeAdContent interface. Most getters pass
 * straight through to the ad. The icon falls back to the first image, and age and votes are read
 * from the ad's extras bundle with defaults. Binding is delegated to a caller-supplied binder, and
 * the holder's adView serves both as the container and as the view that is shown.
 */
package ru.pelraro.ui.fragments.adapter.nativead;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class UnifiedNativeAdContent implements NativeAdContent {

    @NonNull
    private final UnifiedNativeAd nativeAd;

    public UnifiedNativeAdContent(@NonNull UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public CharSequence getHeadline() {
        return nativeAd.getHeadline();
    }

    @Override
    public CharSequence getBody() {
        return nativeAd.getBody();
    }

    @Override
    public CharSequence getCallToAction() {
        return nativeAd.getCallToAction();
    }

    @Override
    public List<NativeAd.Image> getImages() {
        return nativeAd.getImages();
    }

    @Nullable
    @Override
    public Uri getIcon() {
        // The icon URI comes from the ad's icon when present, else from the first image, else
        // null. For example, an ad with no icon and two images yields the first image's URI.
        List<NativeAd.Image> images = getImages();
        return  nativeAd.getIcon() != null ? nativeAd.getIcon().getUri()
                : images != null && images.size() > 0 ? images.get(0).getUri() : null;
    }

    @Override
    public CharSequence getStore() {
        return nativeAd.getStore();
    }

    @Nullable
    @Override
    public Double getStarRating() {
        return nativeAd.getStarRating();
    }

    @Override
    public String getAge() {
        // A missing key yields the default: an empty string for age here, and 0 for votes below.
        return nativeAd.getExtras().getString("age", "");
    }

    @Override
    public int getVotes() {
        return nativeAd.getExtras().getInt("votes", 0);
    }

    @NonNull
    @Override
    public VideoController getVideoController() {
        return nativeAd.getVideoController();
    }

    @Override
    public <T extends BannersAdapter.TextBannerHolder> void bindAd(T holder, NativeAdBinder<T> binder) {
        // The binder decides how ad fields map onto the holder's views; this class passes it the
        // raw ad unchanged.
        binder.populate(holder, nativeAd);
    }

    @Override
    public void showContent(BannersAdapter.TextBannerHolder holder) {
        holder.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public String describe() {
        // Builds a multi-line text listing the ad's fields. Headline and body appear twice, once
        // through the getters and once read straight from the ad, and price is included although
        // there is no getter for it here.
        return "subject: " + getHeadline() +
                "\nbody: " + getBody() +
                "\nbtnTitle: " + getCallToAction() +
                "\niconUrl: " + getIcon() +
                "\nheadline: " + nativeAd.getHeadline() +
                "\nbody: " + nativeAd.getBody() +
                "\nstarRating: " + nativeAd.getStarRating() +
                "\nprice: " + nativeAd.getPrice() +
                "\nstore: " + nativeAd.getStore();
    }

    @Override
    public ViewGroup getContainer(BannersAdapter.TextBannerHolder holder) {
        return holder.adView;
    }
}
