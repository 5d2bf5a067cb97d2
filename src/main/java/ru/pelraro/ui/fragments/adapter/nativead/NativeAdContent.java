package ru.pelraro.ui.fragments.adapter.nativead;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

/**
 * Ad content shown in a text banner slot, kept apart from any one ad SDK type so holders bind
 * through this interface.
 */
public interface NativeAdContent {
    /**
     * Decides which holder views get which ad elements, so layout rules stay out of the content
     * class.
     */
    interface NativeAdBinder<T extends BannersAdapter.TextBannerHolder> {
        void populate(T holder, UnifiedNativeAd unifiedNativeAd);
    }

    /**
     * Binds the ad to the given TextBannerHolder.
     * @param holder View Holder with views where to put ad elements.
     * @param binder Implementation of NativeAdBinder, that determines how to bind ad elements to holder's views.
     * @param <T> Type of TextBannerHolder.
     */
    <T extends BannersAdapter.TextBannerHolder> void bindAd(T holder, NativeAdBinder<T> binder);

    /**
     * Makes the ad container visible once its elements are bound.
     */
    void showContent(BannersAdapter.TextBannerHolder holder);

    ViewGroup getContainer(BannersAdapter.TextBannerHolder holder);

    CharSequence getHeadline();

    CharSequence getBody();

    CharSequence getCallToAction();

    List<NativeAd.Image> getImages();

    /**
     * May be null when the ad has neither an icon nor any image.
     */
    @Nullable
    Uri getIcon();

    CharSequence getStore();

    @Nullable
    Double getStarRating();

    String getAge();

    int getVotes();

    /**
     * Never null, so callers can query video state without a null check.
     */
    @NonNull
    VideoController getVideoController();

    /**
     * Multi-line text of the ad fields, for logging.
     */
    String describe();
}
