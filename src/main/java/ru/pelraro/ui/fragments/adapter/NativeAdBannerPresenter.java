/*
 * Loads a myTarget native ad for one advertising banner slot and binds it into the list's banner
 * holders. loadAd creates the NativeAd for the provider's placement id and starts loading. The
 * result arrives through a weakly held listener that calls handleLoaded or handleNoAd.
 * handleLoaded sets the loaded flag and, once a holder is bound, registers binders for each holder
 * type with the tracker and the layout binder. onBind picks a path from the current state: no ad
 * yet, loaded and not timed out, or failed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.NativeAdWrapper;
import ru.pelraro.ui.fragments.adapter.banner.AdMarkBinder;
import ru.pelraro.ui.fragments.adapter.banner.AvatarBinder;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.ui.fragments.adapter.banner.FrameMarginBinder;

public class NativeAdBannerPresenter extends ClickableBannerBinder<BannersAdapter.TextBannerHolder> {
    /**
     * Created by loadAd; null means no request has been made yet, which onBind and reloadIfNeeded
     * test.
     */
    private NativeAd nativeAd;
    /**
     * Set in handleLoaded once a banner arrives; nothing here resets it.
     */
    private boolean loaded;
    /**
     * Set by handleNoAd; nothing here clears it.
     */
    private boolean hasError;

    /**
     * One listener shared by every NativeAd this presenter creates; it holds the presenter only
     * weakly.
     */
    private final WeakAdListener listener = new WeakAdListener(this);

    protected NativeAdBannerPresenter(Context context, AdvertisingBanner banner, AdLocation.Type locationType,
                                      AdsDataListener eventListener) {
        super(context, banner, locationType, eventListener);
    }

    @Override
    protected String getSourceName() {
        // Reads the field once into a local, so both null checks apply to the same instance.
        NativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            NativePromoBanner banner = nativeAd.getBanner();
            if (banner != null) {
                return describeBanner(banner);
            }
        }
        // Returned both before any request is made and while the ad has no banner.
        return "ads_not_found";
    }

    @NonNull
    private String describeBanner(NativePromoBanner promoBanner) {
        return "placementId: " + getAdPlacementId() +
                "\ntitle: " + promoBanner.getTitle() +
                "\nbody: " + promoBanner.getDescription() +
                "\nbtnTitle: " + promoBanner.getCtaText() +
                "\niconUrl: " + (promoBanner.getIcon() == null ? null : promoBanner.getIcon().getUrl()) +
                "\nimageUrl: " + (promoBanner.getImage() == null ? null : promoBanner.getImage().getUrl()) +
                "\nsubcategory: " + promoBanner.getSubCategory() +
                "\nrating: " + promoBanner.getRating();
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Handles three states. With no NativeAd yet, it binds the plain views. A loaded ad that
        // has not timed out is rebuilt through clearListener. A failed load sets the status to
        // loading. A request still in flight, or a loaded but timed-out ad with no error, takes
        // none of these branches.
        if (isNotLoaded()) {
            bindViews();
        } else if (isGoogleBanner() && !isTimedOut()) {
            clearListener();
        } else if (isErrored()) {
            setStatus("loading");
        }
    }

    private void clearListener() {
        // Does nothing until a holder is bound.
        if (getHolder() == null) {
            return;
        }
        // Resets the holder before rebinding. It attaches the container, clears extras and old
        // banner views, sets click enablement and reports which ad fields are missing. It then
        // registers this ad's binders again if an ad exists.
        attachContainerView(getHolder().itemRoot, getHolder());
        getHolder().clearExtras();
        clearBannerViews(getHolder());
        getHolder().installButton.setEnabled(isClickable());
        getHolder().baseView.setEnabled(isClickable());
        reportBadAdView(getHolder(), getProvider().getType().name(),
                collectAdFields(), getAdPlacementId());
        if (nativeAd != null) {
            registerViewTypes(nativeAd);
            registerPresenters(nativeAd);
        }
    }

    private String collectAdFields() {
        // Passes each ad field to checkMissing under its label, or null when there is no ad or
        // banner, and joins the collected labels with commas.
        ArrayList<String> adFields = new ArrayList<>();
        NativePromoBanner banner = nativeAd == null ? null : nativeAd.getBanner();
        checkMissing(adFields, banner == null ? null : banner.getTitle(), "title");
        checkMissing(adFields, banner == null ? null : banner.getDescription(), "snippet");
        checkMissing(adFields, banner == null ? null : banner.getCtaText(), "btnTitle");
        checkMissing(adFields, banner == null ? null : banner.getIcon(), "icon");
        return TextUtils.join(",", adFields);
    }

    private String getAdPlacementId() {
        return getProvider().getPlacementId();
    }

    /**
     * Requests a load only when no NativeAd has been created. After a failed load nativeAd stays
     * set, so this does not retry.
     */
    void reloadIfNeeded() {
        if (isNotLoaded()) {
            requestLoad();
        }
    }

    private boolean isNotLoaded() {
        return nativeAd == null;
    }

    private boolean isErrored() {
        return hasError;
    }

    @Override
    protected void unbind() {
        // Detaches the ad from its registered view before the superclass unbinds the holder.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        super.unbind();
    }

    @Override
    @Analytics
    protected void loadAd() {
        // Integer.parseInt throws NumberFormatException for a non-numeric placement id before any
        // request is made. The ad receives the application context rather than the presenter's own
        // context.
        nativeAd = new NativeAd(Integer.parseInt(getAdPlacementId()), getContext().getApplicationContext());
        nativeAd.setListener(listener);
        nativeAd.load();
        // Logs Ad_MT_Request_Event with the banner index and mediation position; the event is
        // skipped when the context implements AnalyticsContext.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_MT_Request_Event", params);
        }
    }

    @Override
    protected boolean isGoogleBanner() {
        // Returns the loaded flag set by handleLoaded, not any property of the ad source.
        return loaded;
    }

    public void registerView() {
        BannersAdapter.TextBannerHolder holder = getHolder();
        // Registers the root view with the ad only when the ad has loaded, a holder is bound and
        // the ad exists.
        if (isGoogleBanner() && holder != null && nativeAd != null) {
            nativeAd.registerView(holder.baseView);
        }
    }

    @Analytics
    private void handleNoAd(String s, NativeAd ad) {
        // Records the failure first, so the next onBind takes the errored branch. It then logs
        // Ad_MT_Receive_Event with status error and the given code, for example banner_is_null
        // when onLoad found no banner.
        hasError = true;
        setStatus("loading");
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("error"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        params.put("error_code", String.valueOf(s));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_MT_Receive_Event", params);
        }
    }

    @Analytics
    private void handleLoaded(NativeAd ad) {
        // Sets the flag even when no holder is bound. In that case nothing is registered now; a
        // later onBind finds the ad loaded and, if it has not timed out, registers the binders
        // through clearListener.
        loaded = true;
        if (getHolder() != null) {
            registerViewTypes(ad);
            registerPresenters(ad);
            onAdBound();
        }
        // Logs Ad_MT_Receive_Event with status ok, using the same context check as the request
        // event.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("ok"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_MT_Receive_Event", params);
        }
    }

    private void handleClick(NativeAd nativeAd) {

    }

    private void registerViewTypes(NativeAd ad) {
        // Expects ad.getBanner() to be non-null, which onLoad checks before handleLoaded runs. A
        // missing icon gives a null avatar URL.
        NativePromoBanner promoBanner = ad.getBanner();
        String iconUrl = promoBanner.getIcon() == null ? null : promoBanner.getIcon().getUrl();
        // Registers one styling binder per holder class on the tracker: button and background
        // style, avatar, ad mark and frame margins.
        getTracker()
                .register(BannersAdapter.TextBannerHolder.class, ButtonStyleBinder.create(getBanner(), getContext())
                        .withBackgroundRes(getBackgroundRes())
                        .withButtonBackgroundRes(getButtonBackgroundRes()))
                .register(BannersAdapter.CheckboxBannerHolder.class, AvatarBinder.create(getBanner())
                        .withAvatarUrl(iconUrl))
                .register(BannersAdapter.LabeledBannerHolder.class, AdMarkBinder.create(getBanner()))
                .register(BannersAdapter.ErrorBannerHolder.class, FrameMarginBinder.create(getBanner(), getContext()));
    }

    private void registerPresenters(NativeAd ad) {
        // One wrapper is shared by the text, checkbox and big-banner binders, so all of them read
        // the same ad.
        NativeAdWrapper nativeAdWrapper = NativeAdWrapper.wrap(ad);
        getLayoutBinder()
                .register(BannersAdapter.TextBannerHolder.class, new BannerViewBinder(nativeAdWrapper))
                .register(BannersAdapter.CheckboxBannerHolder.class, new BannerViewsProvider(nativeAdWrapper))
                .register(BannersAdapter.LabeledBannerHolder.class, BannerTextActionBinder.create()
                        .withTextRes(getTitleRes()))
                .register(BannersAdapter.BigBannerHolder.class, ItemBannerBinder.create(nativeAdWrapper));
    }

    /**
     * Holds the presenter through a WeakReference, so a NativeAd that keeps this listener does not
     * keep the presenter reachable. Callbacks that arrive after the presenter has been collected
     * are dropped.
     */
    private static class WeakAdListener implements NativeAd.NativeAdListener {

        private final WeakReference<NativeAdBannerPresenter> presenterRef;

        public WeakAdListener(NativeAdBannerPresenter nativeAdBannerPresenter) {
            this.presenterRef = new WeakReference<>(nativeAdBannerPresenter);
        }

        @Override
        public void onClick(NativeAd nativeAd) {
            NativeAdBannerPresenter bannerPresenter = presenterRef.get();
            if (bannerPresenter == null) {
                return;
            }
            bannerPresenter.handleClick(nativeAd);
        }

        @Override
        public void onShow(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onVideoComplete(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onVideoPause(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onVideoPlay(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onLoad(NativeAd nativeAd) {
            NativeAdBannerPresenter bannerPresenter = presenterRef.get();
            if (bannerPresenter == null) {
                return;
            }
            // A load with no banner is reported as a no-ad result with code banner_is_null, so
            // handleLoaded and registerViewTypes always receive an ad that has a banner.
            if (nativeAd.getBanner() == null) {
                bannerPresenter.handleNoAd("banner_is_null", nativeAd);
                return;
            }
            bannerPresenter.handleLoaded(nativeAd);
        }

        @Override
        public void onNoAd(String s, NativeAd nativeAd) {
            NativeAdBannerPresenter bannerPresenter = presenterRef.get();
            if (bannerPresenter == null) {
                return;
            }
            bannerPresenter.handleNoAd(s, nativeAd);
        }
    }
}
