/*
 * Binds the header of a Facebook banner row. It sets the social context text, loads the icon and
 * the cover image through the provider's avatar downloader, uses the title as the snippet when the
 * body is empty, truncates the snippet, and registers the clickable views with the NativeAd.
 * withBanner sets the downloader and should be called before bind, or a null downloader is passed
 * to the image loads.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.utils.DisplayUtils;

public class NativeAdHeaderBinder extends BannerImageBinder<BannersAdapter.FacebookBannerHolder> {

    /**
     * Taken from the banner's current provider type in withBanner.
     */
    private RemoteImageSource avatarDownloader;

    @NonNull
    private final NativeAd nativeAd;

    public static NativeAdHeaderBinder of(@NonNull NativeAd nativeAd) {
        return new NativeAdHeaderBinder(nativeAd);
    }

    private NativeAdHeaderBinder(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdHeaderBinder withBanner(@NonNull AdvertisingBanner banner) {
        // Returns this so it can be chained after of().
        avatarDownloader = banner.getCurrentProvider().getType().getAvatarDownloader();
        return this;
    }

    @Override
    public void bind(@NonNull BannersAdapter.FacebookBannerHolder holder) {
        holder.socialContext.setText(nativeAd.getAdSocialContext());
        // The error text starts hidden; loadImageWithTitle receives it for the cover image.
        holder.getErrorText().setVisibility(View.GONE);
        loadImage(holder.icon, nativeAd.getAdIcon().getUrl(), avatarDownloader);
        loadImageWithTitle(holder.image, nativeAd.getAdCoverImage().getUrl(), holder.getErrorText(), avatarDownloader);
        // With an empty body, the title is used as the snippet; otherwise the snippet text is not
        // set here.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            holder.snippetView.setText(nativeAd.getAdTitle());
        }
        // Truncation runs after the fallback, so a title used as the snippet is cut too.
        DisplayUtils.truncate(holder.snippetView, 72);
        bindClickableViews(holder);
    }

    /**
     * Registers six views, including the icon, the cover image and the social context, so taps on
     * them count as ad clicks.
     */
    private void bindClickableViews(BannersAdapter.FacebookBannerHolder holder) {
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.installButton);
        clickableViews.add(holder.snippetView);
        clickableViews.add(holder.subjectView);
        clickableViews.add(holder.icon);
        clickableViews.add(holder.image);
        clickableViews.add(holder.socialContext);

        nativeAd.registerViewForInteraction(holder.baseView, clickableViews);
    }
}
