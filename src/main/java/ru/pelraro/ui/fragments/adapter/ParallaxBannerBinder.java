/*
 * AdBanner variant for parallax banners. onHolderBound casts the holder to ParallaxBannerHolder
 * and runs the base binding, then unbinds the view binder from that holder once one exists. onBind
 * creates a ParallaxBannerViewBinder once, registers it with the layout binder, and puts a new
 * click listener on the parallax view. A click reports ON_BANNER_CLICK to the holder's banner
 * listener and opens the provider's track link in a Chrome tab. onHide preloads both parallax
 * images through Glide.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.BannerAction;

public class ParallaxBannerBinder extends AdBanner {

    @Nullable
    private ParallaxBannerViewBinder bannerBinder;
    /**
     * Guards initBinder so the view binder is created and registered only once per instance.
     */
    private boolean pipelinesInitialized;

    @Override
    public void onHolderBound(BannersAdapter.BannerHolder holder) {
        // Holders passed here must be ParallaxBannerHolder, or the cast throws.
        bindBanner((BannersAdapter.ParallaxBannerHolder) holder);
    }

    ParallaxBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner banner, @NonNull AdLocation.Type type) {
        super(context, banner, type);
    }

    @Override
    protected void onBind() {
        if (!pipelinesInitialized) {
            initBinder();
            pipelinesInitialized = true;
        }
        setClickListener();
    }

    public void bindBanner(BannersAdapter.ParallaxBannerHolder holder) {
        super.onHolderBound(holder);
        if (bannerBinder != null) {
            bannerBinder.unbind(holder);
        }
    }

    private void initBinder() {
        bannerBinder = ParallaxBannerViewBinder.create(getContext(), getBanner());
        getLayoutBinder().register(BannersAdapter.ParallaxBannerHolder.class, bannerBinder);
    }

    private void setClickListener() {
        final BannersAdapter.ParallaxBannerHolder h = (BannersAdapter.ParallaxBannerHolder) getHolder();
        // A new listener object replaces the old one on every bind.
        h.parallaxView.setOnClickListener(new ParallaxClickListener());
    }

    @Override
    void onHide() {
        AdsProvider provider =  getBanner().getCurrentProvider();
        if (provider != null) {
            RequestManager r = Glide.with(getContext());
            // Each orientation image is optional and is preloaded only when present, so it can
            // come from Glide's cache when the banner shows again.
            if (provider.getParallaxPortraitImage() != null) {
                r.load(provider.getParallaxPortraitImage().getUrl()).preload();
            }
            if (provider.getParallaxLandscapeImage() != null) {
                r.load(provider.getParallaxLandscapeImage().getUrl()).preload();
            }
        }
    }

    @Override
    protected String getSourceName() {
        // Reports whether the view binder has been set up yet.
        return "ParallaxBannerBinder{" +
                "mPipelinesHasBeenInitialized=" + pipelinesInitialized +
                "}";
    }

    private class ParallaxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final BannersAdapter.ParallaxBannerHolder h = (BannersAdapter.ParallaxBannerHolder) getHolder();
            // With no current holder the click is ignored, and nothing is reported or opened.
            if (h != null) {
                h.bannerListener.accept(h, new BannerAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK));
                AdsProvider adsProvider = getBanner().getCurrentProvider();
                // Without a current provider the click is still reported, but no link is opened.
                if (adsProvider != null) {
                    ChromeTabsLauncher launcher = ChromeTabsLauncher.create(adsProvider.getTrackLink());
                    // The new-task flag lets the launch work when the stored context is not an
                    // Activity.
                    launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launcher.launch(getContext());
                }
            }
        }
    }
}
