/*
 * Fills a Google banner holder from native ad content. The star rating, icon and main image are
 * loaded through the image source of the banner's provider. The snippet, age label, vote count and
 * store name are also set, and the media view or the image view is shown depending on whether the
 * ad has video. The binder then hands itself to the content's bindAd. populate registers the
 * rating, image and store views on the native ad view and sets the ad. setBanner supplies the
 * image loader that bind uses.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Locale;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.ui.fragments.adapter.nativead.NativeAdContent;
import ru.pelraro.utils.DisplayUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleBannerBinder")
public class GoogleNativeAdBinder extends BannerImageBinder<BannersAdapter.GoogleBannerHolder> implements NativeAdContent.NativeAdBinder<BannersAdapter.GoogleBannerHolder> {

    @NonNull
    private final NativeAdContent nativeAdSource;
    private static final Log log = Log.getLog(GoogleNativeAdBinder.class);
    /**
     * Set by setBanner from the banner's current provider and used for both the icon and the main
     * image.
     */
    private RemoteImageSource imageLoader;

    public static GoogleNativeAdBinder create(@NonNull NativeAdContent content) {
        return new GoogleNativeAdBinder(content);
    }

    private GoogleNativeAdBinder(@NonNull NativeAdContent content) {
        nativeAdSource = content;
    }

    public GoogleNativeAdBinder setBanner(@NonNull AdvertisingBanner banner) {
        AdsProvider currentProvider = banner.getCurrentProvider();
        imageLoader = currentProvider.getType().getAvatarDownloader();
        return this;
    }

    @Override
    public void bind(@NonNull BannersAdapter.GoogleBannerHolder holder) {
        Double starRating = nativeAdSource.getStarRating();
        // Without a rating the view is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (starRating != null) {
            holder.socialRating.setRating(starRating.floatValue());
            holder.socialRating.setVisibility(View.VISIBLE);
        } else {
            holder.socialRating.setVisibility(View.INVISIBLE);
        }

        holder.getErrorText().setVisibility(View.GONE);

        String iconUrl = nativeAdSource.getIcon() != null ? nativeAdSource.getIcon().toString() : null;
        loadImage(holder.icon, iconUrl, imageLoader);

        String imageUrl = getImageUri();
        loadImageWithTitle(holder.imageView, imageUrl, holder.getErrorText(), imageLoader);

        // The headline fills the snippet only when the body is empty; otherwise the snippet keeps
        // whatever text it already has.
        if (TextUtils.isEmpty(nativeAdSource.getBody())) {
            holder.snippetView.setText(nativeAdSource.getHeadline());
        }

        // The age label is hidden when the ad has no age, so a recycled holder does not keep an
        // earlier ad's age.
        if (!TextUtils.isEmpty(nativeAdSource.getAge())) {
            holder.ageRestriction.setVisibility(View.VISIBLE);
            holder.ageRestriction.setText(nativeAdSource.getAge());
        } else {
            holder.ageRestriction.setVisibility(View.GONE);
        }

        // A zero count leaves the text as it is; 12 votes are shown as "(12)".
        if (nativeAdSource.getVotes() != 0) {
            holder.voteNumber.setText(String.format("(%d)", nativeAdSource.getVotes()));
        }

        VideoController vc = nativeAdSource.getVideoController();
        // A video ad shows the media view and hides the static image, and any other ad does the
        // reverse.
        if (vc.hasVideoContent()) {
            log.d(String.format(Locale.getDefault(), "Ad contains a %.2f:1 video asset.",
                    vc.getAspectRatio()));
            vc.setVideoLifecycleCallbacks(new VideoLogCallbacks());
            holder.mediaView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            log.d("Ad does not contain a video content");
            holder.mediaView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }
        // Applied after the snippet text is set, so the length limit acts on the final text.
        DisplayUtils.limitTextLength(holder.snippetView, 90);
        holder.appType.setText(nativeAdSource.getStore());
        nativeAdSource.bindAd(holder, this);
    }

    private String getImageUri() {
        // Only the first image is used; the result is null when the image list is null or empty.
        return nativeAdSource.getImages() != null && nativeAdSource.getImages().size() > 0 ? nativeAdSource.getImages().get(0).getUri().toString() : null;
    }

    @Override
    public void populate(BannersAdapter.GoogleBannerHolder holder, UnifiedNativeAd content) {
        holder.adView.setStarRatingView(holder.socialRating);
        holder.adView.setImageView(holder.imageView);
        holder.adView.setStoreView(holder.appType);
        // Set again after these asset views are registered, so the ad view tracks them too.
        holder.adView.setNativeAd(content);
        holder.socialRating.setVisibility(View.GONE);
        holder.voteNumber.setVisibility(View.GONE);
    }

    private static class VideoLogCallbacks extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoStart() {
            log.d("Video playback is started.");
            super.onVideoStart();
        }

        @Override
        public void onVideoEnd() {
            log.d("Video playback is finished.");
            super.onVideoEnd();
        }

    }

}
