/*
 * Shows a native ad from the Facebook Audience Network SDK in a text-banner list item, with plain
 * banner views as the fallback. loadAd creates a NativeAd for the resolved placement id, attaches
 * a listener that holds this binder only weakly, and loads the ad either from the provider's bid
 * or plainly, then logs a request event. A successful load reaches onAdLoaded, which registers
 * style binders on the tracker and content binders on the layout binder, binds the ad views and
 * logs a receive event. A failed load reaches onError, which logs every error, but stores only the
 * first and starts the load-failure report once. The state shared by these paths is nativeAd and
 * adError, and onBind reads both to choose between plain views, replaying a stored error and
 * binding the loaded ad.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.banner.AdLabelBinder;
import ru.pelraro.ui.fragments.adapter.banner.AdMarkBinder;
import ru.pelraro.ui.fragments.adapter.banner.AvatarBinder;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.ui.fragments.adapter.banner.FrameMarginBinder;
import ru.pelraro.util.FeatureToggles;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "FacebookBannerBinder")
public class FacebookBannerBinder extends ClickableBannerBinder<BannersAdapter.TextBannerHolder> {

    private static final Log LOG = Log.getLog(FacebookBannerBinder.class);

    /**
     * Created once per binder and reused for every NativeAd that loadAd creates, so SDK callbacks
     * reach this binder only through the listener's weak reference.
     */
    private final BinderAdListener adListener;
    private final FeatureToggles featureToggles;
    /**
     * Null until loadAd runs; onBind, onUnbind, unbind, isGoogleBanner and onHide test it before
     * use, while the methods reached from onAdLoaded expect it to be set.
     */
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * First error reported for this binder; once set it is never replaced, because onError assigns
     * it only while it is null, and getTitleRes and onBind read it.
     */
    private AdError adError;


    public FacebookBannerBinder(Context context, AdvertisingBanner banner, AdLocation.Type locationType, AdsDataListener dataListener) {
        super(context, banner, locationType, dataListener);
        featureToggles = Locator.from(context).locate(FeatureToggles.class);
        adListener = new BinderAdListener(this);
    }

    @Override
    protected void onBind() {
        super.onBind();

        // No NativeAd exists yet, which means loadAd has not run, so the base class's plain banner
        // views are bound instead.
        if (isNativeAdMissing()) {
            bindViews();
        } else if (!isAdLoaded() || isDetached()) {
            // The ad object exists but is still loading or the item is detached; a stored error is
            // passed through onError again, which re-logs it and resets the status but leaves
            // adError unchanged.
            if (hasError()) {
                onError(adError);
            }
        } else {
            // Reached only with a native ad present, isAdLoaded() true and the item attached.
            bindAdViews();
        }
    }

    private boolean hasError() {
        return adError != null;
    }

    boolean isAdLoaded() {
        // Throws NullPointerException before loadAd has run; every caller in this class checks
        // nativeAd for null first.
        return nativeAd.isAdLoaded();
    }

    private boolean isNativeAdMissing() {
        return nativeAd == null;
    }

    @Analytics
    private void trackError(AdError error) {
        Context context = getContext();
        // LinkedHashMap keeps the parameters in insertion order for the logged event.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("error"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        params.put("error_msg", String.valueOf(error != null ? error.b() : null));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Fb_Receive_Event", params);
        }
    }

    public void onError(AdError error) {
        // Tracking runs before the duplicate check, so an error replayed from onBind is logged
        // again each time.
        trackError(error);
        // Only the first error is stored and reported to the ads manager; later calls still log
        // the event and set the status below.
        if (adError == null) {
            LOG.d("onError" + (error == null ? "" : ", errorCode = " + error.a()));

            adError = error;
            reportLoadFailure();

            LOG.d("Ad error value: " + nativeAd);
        }
        LOG.d("getPlacementId: " + getPlacementId());
        setStatus(error != null ? "loading" + error.b() : "loading");
    }

    /**
     * Asks the application's ads manager for ads of this banner's location and folder with the
     * folder check turned off; the chained result is not kept, so the call matters only for its
     * effect.
     */
    private void reportLoadFailure() {
        ((MailApplication) getContext().getApplicationContext()).getDataManager().getAdsManager()
                .getAdsForLocation(getLocationType())
                .withFolderId(getBanner().getBannersContent().getId()).withoutFolderCheck();
    }

    @Analytics
    public void onAdLoaded() {
        LOG.d("onAdLoaded");
        // The factories are registered before bindAdViews so the tracker and layout binder already
        // hold this ad's binders when the views are bound; onAdBound runs after the binding.
        registerAdFactories();
        registerAdViewFactories();
        bindAdViews();
        onAdBound();

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("ok"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Fb_Receive_Event", params);
        }
    }

    public void onAdImpression() {
    }

    private void bindAdViews() {
        // Without a holder, or with the item detached, nothing is bound here; onBind binds the
        // loaded ad later, once the item is attached again.
        if (getHolder() != null && !isDetached()) {
            attachContainerView(getHolder().itemRoot, getHolder());
            getHolder().onHidden();
            applyBannerState();
            LOG.d("Subject : " + nativeAd.getAdTitle());
            LOG.d("Snippet : " + nativeAd.getAdBody());

            // The install button and root view take clicks only while tracking is enabled.
            getHolder().installButton.setEnabled(isTrackingEnabled());
            getHolder().baseView.setEnabled(isTrackingEnabled());
            LOG.d("mNativeAd.getAdChoicesLinkUrl() = " + nativeAd.getAdChoicesLinkUrl());
            // The missing-field list from collectAdFields is reported together with the provider
            // name and placement id.
            reportBadAdView(getHolder(), "Facebook", collectAdFields(), getPlacementId());
        }
    }

    private void registerAdFactories() {
        // A missing icon gives a null avatar URL rather than a failure.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        String iconUrl = adIcon != null ? adIcon.getUrl() : null;
        // Registers one style binder per holder class; the ad mark is VISIBLE only when the
        // provider highlights the ad label and GONE otherwise.
        getTracker().addBinder(BannersAdapter.TextBannerHolder.class, ButtonStyleBinder.create(getBanner(), getContext())
                .withBackgroundRes(getBackgroundRes())
                .withButtonBackgroundRes(getButtonBackgroundRes())
                .withAdMarkVisibility(getProvider().isAdLabelHighlighted() ? View.VISIBLE : View.GONE)
        ).addBinder(BannersAdapter.LabeledBannerHolder.class, AdMarkBinder.create(getBanner())
        ).addBinder(BannersAdapter.CheckboxBannerHolder.class, AvatarBinder.create(getBanner())
                .withAvatarUrl(iconUrl)
        ).addBinder(BannersAdapter.ErrorBannerHolder.class, FrameMarginBinder.create(getBanner(), getContext())
        ).addBinder(BannersAdapter.FacebookBannerHolder.class, AdLabelBinder.create(getBanner(), getContext()));
    }

    private void registerAdViewFactories() {
        // Each binder is built from the current nativeAd, so this must run after loadAd has
        // created it; registerAdFactories and this method both run from onAdLoaded.
        getLayoutBinder().addBinder(BannersAdapter.TextBannerHolder.class, NativeAdContentBinder.of(nativeAd)
        ).addBinder(BannersAdapter.CheckboxBannerHolder.class, NativeAdViewBinder.of(nativeAd)
        ).addBinder(BannersAdapter.FacebookBannerHolder.class, NativeAdHeaderBinder.of(nativeAd).withBanner(getBanner()));
    }

    /**
     * Names the fields handed to checkMissing and joins the collected names with commas, so
     * entries "body" and "adIcon" give "body,adIcon".
     */
    private String collectAdFields() {
        List<String> data = new ArrayList<>();
        checkMissing(data, nativeAd.getAdTitle(), "title");
        checkMissing(data, nativeAd.getAdBody(), "body");
        checkMissing(data, nativeAd.getAdCallToAction(), "btnTitle");
        // A null icon object adds "adIcon" directly and skips the iconUrl check, which would
        // otherwise dereference it.
        if (nativeAd.getAdIcon() == null) {
            data.add("adIcon");
        } else {
            checkMissing(data, nativeAd.getAdIcon().getUrl(), "iconUrl");
        }
        checkMissing(data, nativeAd.getAdChoicesLinkUrl(), "choicesLinkUrl");
        return TextUtils.join(",", data);
    }

    @Override
    protected int getTitleRes() {
        // After any stored error the base class title is used; otherwise the ad-choice string is
        // shown.
        return hasError() ? super.getTitleRes() : R.string.fb_ad_choice;
    }

    private void handleAdClick() {
        LOG.d("onAdClicked");
        // Ad clicks reported by the SDK are turned into the holder's own click dispatch.
        getHolder().dispatchClick();
    }

    @Override
    public void onUnbind() {
        // The holder view is only passed back to the ad when isAdLoaded() holds.
        if (nativeAd != null && isAdLoaded()) {
            nativeAd.a(getHolder().baseView);
        }
    }

    @Override
    protected void unbind() {
        // nativeAd stays null when loadAd never ran, so the guard covers binders that never
        // requested an ad; the superclass unbind runs in either case.
        if (nativeAd != null) {
            nativeAd.r();
        }
        super.unbind();
    }

    @Override
    protected String getSourceName() {
        // Builds a multi-line description with one labelled field per line, starting with the
        // placement id.
        return "placementId: " + getPlacementId()
                + "\ntitle: " + nativeAd.getAdTitle()
                + "\nbody: " + nativeAd.getAdBody()
                + "\nbtnTitle: " + nativeAd.getAdCallToAction()
                + "\niconUrl: " + nativeAd.getAdIcon().getUrl()
                + "\nchoicesLinkUrl: " + nativeAd.getAdChoicesLinkUrl()
                + "\nid: " + nativeAd.l()
                + "\nsubtitle: " + nativeAd.getAdSubtitle()
                + "\nsocialContext: " + nativeAd.getAdSocialContext();
    }

    @Analytics
    @Override
    protected void loadAd() {
        // Each call replaces any earlier NativeAd with a new one for the currently resolved
        // placement id.
        nativeAd = new com.facebook.ads.NativeAd(getContext(), getPlacementId());

        // The listener is set before loading starts, so the load's callbacks reach onAdLoaded or
        // onError.
        nativeAd.setAdListener(adListener);
        AdsProvider provider = getProvider();
        // Load with the provider's bid when one is given, otherwise a plain load
        if (provider != null && !TextUtils.isEmpty(provider.getBid())) {
            // For example, a provider whose bid is non-empty loads from that bid, while a null
            // provider or an empty bid takes the plain loadAd path.
            nativeAd.loadAdFromBid(provider.getBid());
        } else {
            nativeAd.loadAd();
        }
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Fb_Request_Event", params);
        }
    }

    @Override
    protected boolean isGoogleBanner() {
        // True only after loadAd has run and the SDK reports the ad as loaded.
        return nativeAd != null && isAdLoaded();
    }

    @Override
    void onHide() {
        // requestLoad is called only while no NativeAd exists, so hiding the item after a load has
        // started requests nothing more.
        if (nativeAd == null) {
            requestLoad();
        }
    }

    @Override
    protected boolean isClickable() {
        // Clicks are allowed unless the configuration restricts them, and the feature toggle
        // allows them even when it does.
        return !Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration().isAdClickRestricted()
                || featureToggles.isAdClickAllowed();
    }

    @Keep
    private String getPlacementId() {
        // A non-empty distributor preset comes first, then the provider's placement, then the
        // distributor default.
        return resolvePlacementId(getContext(), getProvider());
    }

    /**
     * Static so the id can be resolved without a binder; with an empty preset and a provider
     * placement "p1" it gives "p1", and with an empty preset and a null provider it gives the
     * distributor default.
     */
    public static String resolvePlacementId(Context context, AdsProvider provider) {
        String distributorPlacementId = Distributors.getPresetPlacementId();
        return TextUtils.isEmpty(distributorPlacementId) ? fallbackPlacementId(context, provider) : distributorPlacementId;
    }

    /**
     * The provider is nullable: a null provider or an empty placement id falls through to the
     * distributor's default for this context.
     */
    private static String fallbackPlacementId(Context context, @Nullable AdsProvider provider) {
        if (provider != null) {
            String placementId = provider.getPlacementId();
            if (!TextUtils.isEmpty(placementId)) {
                return placementId;
            }
        }
        return Distributors.getDistributor(context).getDefaultPlacementId(context);
    }

    // Holds the binder weakly so that SDK callbacks do not keep it alive
    private static class BinderAdListener implements AdListener {

        /**
         * Only reference from the listener to the binder, so the SDK holding the listener does not
         * keep the binder reachable.
         */
        private final WeakReference<FacebookBannerBinder> binderRef;

        private BinderAdListener(FacebookBannerBinder binder) {
            binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FacebookBannerBinder binder = binderRef.get();
            // Once the binder has been garbage-collected, SDK callbacks are dropped without
            // effect; the other callbacks below follow the same rule.
            if (binder == null) {
                return;
            }
            binder.onError(adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }

            // Routes SDK click reports to the binder's click handling.
            binder.handleAdClick();
        }

        @Override
        public void a(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }

            binder.onAdImpression();
        }
    }
}
