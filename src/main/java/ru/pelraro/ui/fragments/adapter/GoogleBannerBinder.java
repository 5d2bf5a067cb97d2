/*
 * Shows a Google Mobile Ads unified native ad in a text-banner list item, with plain banner views
 * as the fallback. loadAd asks adRequestLoader for targeting; the targeting map arrives in
 * targetingListener, and loadAdWithTargeting then builds an AdLoader with muted video, image URLs,
 * an optional correlator, the targeting and the collected pairs, and logs a request event. A
 * loaded ad reaches onNativeAdLoaded through UnifiedAdLoadedListener, which wraps it in adContent,
 * registers style and content binders and calls onAdBound. GoogleAdListener logs receive events,
 * keeps a failed flag and, on failure, asks the ads manager for the location's ads and sets the
 * status to "loading". onBind reads adContent, the failed flag and the detached state to choose
 * between rendering the ad, showing "loading" and binding plain views.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SsoAdParamsCollector;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.banner.AdMarkBinder;
import ru.pelraro.ui.fragments.adapter.banner.AvatarBinder;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.ui.fragments.adapter.banner.FrameMarginBinder;
import ru.pelraro.ui.fragments.adapter.nativead.NativeAdContent;
import ru.pelraro.ui.fragments.adapter.nativead.UnifiedNativeAdContent;
import ru.pelraro.ui.fragments.mailbox.WeakListenerHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleBannerBinder")
public class GoogleBannerBinder extends ClickableBannerBinder<BannersAdapter.TextBannerHolder> {

    private static final Log LOG = Log.getLog(GoogleBannerBinder.class);

    /**
     * Kept as a field for the binder's whole life and handed to adRequestLoader; each targeting
     * map delivered to it starts one ad request through loadAdWithTargeting.
     */
    private final WeakListenerHolder.MapResultListener targetingListener = new WeakListenerHolder.MapResultListener() {
        @Override
        public void onResult(@NonNull Map<String, List<String>> targeting) {
            loadAdWithTargeting(targeting);
        }
    };
    /**
     * A single instance serves every load of this binder, so its failed flag and position values
     * carry over from one request to the next.
     */
    private final GoogleAdListener googleListener;
    private final UnifiedAdLoadedListener unifiedLoadListener;

    /**
     * Built around targetingListener; loadAd only notifies it, and the targeting result comes back
     * asynchronously.
     */
    private final WeakListenerHolder adRequestLoader;
    /**
     * Supplies the key-value pairs added to every ad request next to the targeting map.
     */
    private final SsoAdParamsCollector requestFactory;

    /**
     * Null until onNativeAdLoaded runs; a non-null value is exactly what isGoogleBanner reports as
     * an ad being available.
     */
    private NativeAdContent adContent;

    protected GoogleBannerBinder(Context context, AdvertisingBanner banner,
                                 AdLocation.Type locationType, AdsDataListener dataListener) {
        super(context, banner, locationType, dataListener);

        requestFactory = new SsoAdParamsCollector(context);

        googleListener = new GoogleAdListener(this);
        unifiedLoadListener = new UnifiedAdLoadedListener(this);
        adRequestLoader = new WeakListenerHolder(targetingListener);
    }

    @Keep
    public static String getPlacementId(@Nullable AdsProvider provider) {
        if (provider == null) {
            return "/6499/example/native";
        }
        String placementId = provider.getPlacementId();
        return TextUtils.isEmpty(placementId) ? "/6499/example/native" : placementId;
    }

    @Override
    protected void onBind() {
        super.onBind();
        getHolder().onShown();
        // Three cases: with an ad, renderAd; with no ad and either a failed last load or a
        // detached item, status "loading"; otherwise the plain banner views.
        if (isGoogleBanner()) {
            renderAd();
        } else if (!clearListener() || isDetached()) {
            setStatus("loading");
        } else {
            bindViews();
        }
    }

    private void renderAd() {
        if (getHolder() != null) {
            // A detached item has its ad views cleared and its container reattached and shown
            // without ad content; the attached branch fills the holder from adContent.
            if (isDetached()) {
                clearBannerViews(getHolder());
                attachContainerView(getHolder().itemRoot, getHolder());
                getHolder().onShown();
            } else {
                getHolder().onHidden();
                applyBannerState();
                // The root view's own click listener is removed before the ad content is shown; ad
                // clicks reach the holder through GoogleAdListener.onAdOpened instead.
                getHolder().baseView.setOnClickListener(null);
                adContent.showContent(getHolder());
                // The install button and root view take clicks only while tracking is enabled.
                getHolder().installButton.setEnabled(isTrackingEnabled());
                getHolder().baseView.setEnabled(isTrackingEnabled());
                // Runs after the content is filled, and relies on adContent being set, which the
                // isGoogleBanner check in onBind guarantees.
                showAd();
            }
        }
    }

    @Override
    protected void unbind() {
        // Banner views are cleared before the superclass unbind runs.
        clearBannerViews(getHolder());
        super.unbind();
    }

    @Override
    protected void loadAd() {
        // The actual request is made once the targeting map arrives
        adRequestLoader.notifyListener(getContext());
    }

    @Analytics
    private void loadAdWithTargeting(@NonNull Map<String, List<String>> targeting) {
        // Video ads start muted, and setReturnUrlsForImageAssets asks the SDK for image URLs
        // instead of downloaded images.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setVideoOptions(videoOptions)
                .build();

        LOG.d("loadAdInternal");
        // Loaded ads go to unifiedLoadListener and status callbacks to the shared googleListener,
        // which is stamped with the current banner index and mediation position.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), getPlacementId(getProvider()))
                .forUnifiedNativeAd(unifiedLoadListener)
                .withNativeAdOptions(adOptions)
                .withAdListener(createAdListener(getBannerIndex(), getMediationPosition()));

        // A correlator is attached only when the provider yields one; a null one leaves the loader
        // without it.
        Correlator correlator = CorrelatorProvider.getCorrelator(getProvider());
        if (correlator != null) {
            adLoaderBuilder.withCorrelator(correlator);
            LOG.d("Correlator on ad view is " + correlator.toString());
        }

        // The request combines the targeting map from adRequestLoader with the pairs that
        // requestFactory collects at this moment.
        PublisherAdRequest request = AdRequestConfig.builder()
                .withTargeting(targeting)
                .withPairs(requestFactory.collect())
                .build().createRequest();
        adLoaderBuilder.build().loadAd(request);
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Goo_Request_Event", params);
        }
    }

    /**
     * True only after onNativeAdLoaded has stored content; nothing in this class sets adContent
     * back to null.
     */
    @Override
    protected boolean isGoogleBanner() {
        return adContent != null;
    }

    /**
     * True only when no ad is held and the last load has not failed; onBind and onHide use it to
     * choose between plain views or a new request and the loading status.
     */
    protected boolean clearListener() {
        return !isGoogleBanner() && !googleListener.failed;
    }

    @NonNull
    private AdListener createAdListener(int bannerIndex, int mediationPosition) {
        // Returns the shared listener after overwriting its position and mediation, so a newer
        // load changes the values that later callbacks log for analytics.
        return googleListener.withPosition(bannerIndex, mediationPosition);
    }

    protected void showAd() {
        BannersAdapter.TextBannerHolder holder = getHolder();
        // The ad content's container is attached first, then the details are logged and reported,
        // and the margins are applied last.
        attachContainerView(adContent.getContainer(holder), holder);
        logAdDetails(adContent);
        applyMargins(holder);
    }

    private void bindViewFactories() {
        // Each holder class gets a binder built from the current adContent, so this runs only
        // after onNativeAdLoaded has set it.
        getLayoutBinder().addBinder(BannersAdapter.TextBannerHolder.class, NativeAdBinder.create(adContent)
        ).addBinder(BannersAdapter.CheckboxBannerHolder.class, new IconBannerBinder()
        ).addBinder(BannersAdapter.GoogleBannerHolder.class, GoogleNativeAdBinder.create(adContent).setBanner(getBanner()));
    }

    private void bindAdFactories() {
        // The icon's string form becomes the avatar URL; a missing icon gives null.
        String adIcon = adContent.getIcon() != null ? adContent.getIcon().toString() : null;
        // INVISIBLE rather than GONE keeps the ad mark's space in the layout while the item is
        // detached.
        int labelVisibility = isDetached() ? View.INVISIBLE : View.VISIBLE;
        getTracker().addBinder(BannersAdapter.TextBannerHolder.class, ButtonStyleBinder.create(getBanner(), getContext())
                .withBackgroundRes(getBackgroundRes())
                .withButtonBackgroundRes(getButtonBackgroundRes())
                .withAdMarkVisibility(labelVisibility)
        ).addBinder(BannersAdapter.LabeledBannerHolder.class, AdMarkBinder.create(getBanner()).withVisibility(View.GONE)
        ).addBinder(BannersAdapter.CheckboxBannerHolder.class, AvatarBinder.create(getBanner())
                .withAvatarUrl(adIcon)
        ).addBinder(BannersAdapter.ErrorBannerHolder.class, FrameMarginBinder.create(getBanner(), getContext()));
    }

    private void logAdDetails(NativeAdContent adData) {
        LOG.d("Subject : " + adData.getHeadline());
        LOG.d("Snippet : " + adData.getBody());
        if (adData.getImages() != null) {
            LOG.d("images url : " + Arrays.toString(adData.getImages().toArray()));
        }
        if (adData.getIcon() != null) {
            LOG.d("icon url : " + adData.getIcon());
        }
        // The missing-field list from buildTrackingFields is reported with the provider name and
        // placement id.
        reportBadAdView(getHolder(), "Google", buildTrackingFields(), getPlacementId(getProvider()));
    }

    @Override
    protected String getSourceName() {
        // The placement line is followed by the content's own multi-line description.
        return "placementId: " + getPlacementId(getProvider()) + "\n"
                + adContent.describe();
    }

    /**
     * Collects the names handed to checkMissing and joins them with commas, so entries "title" and
     * "icon" give "title,icon".
     */
    private String buildTrackingFields() {
        ArrayList<String> data = new ArrayList<>();
        checkMissing(data, adContent.getHeadline(), "title");
        checkMissing(data, adContent.getBody(), "snippet");
        checkMissing(data, adContent.getCallToAction(), "btnTitle");
        checkMissing(data, adContent.getIcon(), "icon");
        return TextUtils.join(",", data);
    }

    protected static int getMarginTopDelta(Context context) {
        // Read from resources already converted to pixels for the current display density.
        return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_top_delta);
    }

    protected static int getMarginBottomDelta(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_bottom_delta);
    }

    private int getTopMarginPx() {
        // No margin delta applies while no ad is held; otherwise the dimension resource is used.
        return !isGoogleBanner() ? 0 : getMarginTopDelta(getContext());
    }

    private int getBottomMarginPx() {
        return !isGoogleBanner() ? 0 : getMarginBottomDelta(getContext());
    }

    private <T extends BannersAdapter.TextBannerHolder> void applyMargins(T holder) {
        // GOOGLE_BIG banners keep their layout margins. For others the delta is multiplied by the
        // holder factor; a delta of 4px with factor 2 gives 8px.
        if (getBanner().getCurrentProvider().getType() != AdsProvider.Type.GOOGLE_BIG)  {
            // For example, a top delta of 4px with a holder factor of 2 gives an 8px top margin.
            int marginTopDeltaPx = getTopMarginPx() * holder.getMarginFactor();
            int marginBottomDeltaPx = getBottomMarginPx() * holder.getMarginFactor();
            View subject = holder.subjectView;
            // The views' own params are kept (their parent reads its own type) and the deltas are
            // set, not added, so binding the same holder again leaves the same margins.
            ViewGroup.MarginLayoutParams subjectParams = (ViewGroup.MarginLayoutParams) subject.getLayoutParams();
            subjectParams.topMargin = marginTopDeltaPx;
            subject.setLayoutParams(subjectParams);
            TextView snippet = holder.snippetView;
            ViewGroup.MarginLayoutParams snippetLayoutParams = (ViewGroup.MarginLayoutParams) snippet.getLayoutParams();
            snippetLayoutParams.bottomMargin = marginBottomDeltaPx;
            snippet.setLayoutParams(snippetLayoutParams);
            // The snippet's line count comes from the holder, so each holder type controls how
            // much body text is shown.
            snippet.setLines(holder.getSnippetLinesCount());
        }
    }

    public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
        LOG.d("onUnifiedNativeAdLoaded");
        // Replaces any earlier content; both binder registrations read adContent, so it is set
        // before them, and onAdBound comes last.
        this.adContent = new UnifiedNativeAdContent(nativeAd);
        bindAdFactories();
        bindViewFactories();
        onAdBound();
    }

    private void handleAdClick() {
        // Reached from GoogleAdListener.onAdOpened and turned into the holder's own click
        // dispatch.
        getHolder().dispatchClick();
    }

    private MailContentApi getDataManager() {
        return CommonDataManager.getInstance(getContext());
    }

    @Override
    void onHide() {
        // Requests a load only while no ad is held and the last attempt has not failed, so a
        // failed load is not retried from here.
        if (clearListener() && !isGoogleBanner()) {
            requestLoad();
        }
    }

    // Holds the binder weakly so that SDK callbacks do not keep it alive
    private static final class UnifiedAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        /**
         * Only reference from this listener to the binder, so the ad loader holding the listener
         * does not keep the binder reachable.
         */
        private final WeakReference<GoogleBannerBinder> binderRef;

        private UnifiedAdLoadedListener(GoogleBannerBinder binder) {
            binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            GoogleBannerBinder binder = binderRef.get();
            // Once the binder has been garbage-collected, the loaded ad is dropped without effect.
            if (binder == null) {
                return;
            }

            binder.onNativeAdLoaded(unifiedNativeAd);
        }
    }

    private static class GoogleAdListener extends AdListener {

        /**
         * Set by withPosition before each load and read only to fill the analytics parameters.
         */
        private int position;
        private int mediation;
        private final WeakReference<GoogleBannerBinder> binderRef;
        /**
         * Set by onAdFailedToLoad and cleared by onAdLoaded; clearListener reads it to block new
         * requests and plain views after a failure.
         */
        private boolean failed;

        private GoogleAdListener(GoogleBannerBinder binder) {
            binderRef = new WeakReference<>(binder);
        }

        public GoogleAdListener withPosition(int position, int mediation) {
            this.position = position;
            this.mediation = mediation;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public int getMediation() {
            return mediation;
        }

        @Analytics
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A success clears any earlier failure, so onBind and onHide behave again as if no
            // load had failed.
            failed = false;

            Context c = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("status", String.valueOf("ok"));
            params.put("position", String.valueOf(getPosition()));
            params.put("mediation", String.valueOf(getMediation()));
            if (!(c instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(c).logEvent("Ad_Goo_Receive_Event", params);
            }
        }

        @Analytics
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LOG.d("onAdFailedToLoad errorCode = " + errorCode);
            failed = true;

            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                // Asks the ads manager for ads of this banner's location and folder with the
                // folder check turned off, then shows the loading status.
                binder.getDataManager().getAdsManager().getAdsForLocation(binder.getLocationType())
                        .withFolderId(binder.getBanner().getBannersContent().getId()).withoutFolderCheck();

                binder.setStatus("loading");
            }

            Context c = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("status", String.valueOf("error"));
            params.put("position", String.valueOf(getPosition()));
            params.put("mediation", String.valueOf(getMediation()));
            params.put("error_code", String.valueOf(errorCode));
            if (!(c instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(c).logEvent("Ad_Goo_Receive_Event", params);
            }
        }

        @Override
        public void onAdOpened() {
            GoogleBannerBinder binder = binderRef.get();
            if (binder != null) {
                binder.handleAdClick();
            }
        }

        Context getContext() {
            GoogleBannerBinder binder = binderRef.get();
            // After the binder is collected a new AnalyticsContext is returned, so the instanceof
            // checks in the callbacks skip logging.
            return binder == null ? new AnalyticsContext() : binder.getContext();
        }
    }
}
