/*
 * Adapts a native ad to ViewListener by reading every text, rating and image URL from the ad's
 * current banner on each call. Images are always loaded through the big-server avatar downloader
 * of AdsProvider. Instances come only from wrap, since the constructor is private. onViews
 * registers the icon and clickable views with the ad so it can handle their display and clicks.
 */
package ru.pelraro.logic.content;

import android.view.View;

import com.my.target.nativeads.NativeAd;

import java.util.List;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.imageloader.RemoteImageSource;

public class NativeAdWrapper implements ViewListener {
    private final NativeAd nativeAd;

    private NativeAdWrapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public RemoteImageSource getAvatarDownloader() {
        return AdsProvider.Type.RB_SERVER_BIG.getAvatarDownloader();
    }

    @Override
    public CharSequence getDescription() {
        return nativeAd.getBanner().getDescription();
    }

    @Override
    public String getTitle() {
        return nativeAd.getBanner().getTitle();
    }

    @Override
    public double getRating() {
        return nativeAd.getBanner().getRating();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getBanner().getIcon().getUrl();
    }

    @Override
    public void onViews(View iconView, List<View> clickableViews) {
        nativeAd.registerView(iconView, clickableViews);
    }

    @Override
    public CharSequence getCtaTitle() {
        return nativeAd.getBanner().getCtaText();
    }

    public static NativeAdWrapper wrap(NativeAd nativeAd) {
        return new NativeAdWrapper(nativeAd);
    }
}
