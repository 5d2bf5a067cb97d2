/*
 * Loads a Flurry native ad for one banner slot and binds it into a TextBannerHolder, handling
 * retries, waiting for a connection, and analytics events. onBind shows an ad that is already
 * ready. Otherwise it asks for a load, or registers a one-shot connection listener while offline.
 * loadAd replaces nativeAd with a new ad object and fetches it. The SDK reports back through
 * WeakNativeAdListener: onAdFetched registers the view binders and attaches the banner, while
 * onError records the error and refetches. The state shared by these paths is nativeAd, errorCount
 * and lastError.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter.CheckboxBannerHolder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter.TextBannerHolder;
import ru.pelraro.ui.fragments.adapter.banner.AvatarBinder;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.util.SecureFlagUtils;
import ru.pelraro.util.SecureFlagUtils.ConnectionListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FlurryBannerBinder", logLevel = Level.D)
public class FlurryBannerBinder extends ClickableBannerBinder<TextBannerHolder> {

    private static final Log log22 = Log.getLog(FlurryBannerBinder.class);

    /**
     * The current ad object. It is null until the first creation, and each loadAd or connection
     * change destroys the old one before replacing it.
     */
    private FlurryAdNative nativeAd;

    /**
     * Counts onError calls for retryFetch. Nothing in this class resets it.
     */
    private int errorCount;
    /**
     * Once non-null, clearListener returns false, so onBind and onConnectionAvailable start no new
     * load. Only retryFetch keeps fetching.
     */
    private FlurryAdErrorType lastError;

    /**
     * Swaps in a fresh ad object that has not been fetched, then unregisters itself, so it runs at
     * most once per registration.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectionChanged() {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = createNativeAd();
            unregisterConnectionListener();
        }
    };

    /**
     * Holds the binder only weakly, so the SDK's ad object does not keep it alive. Callbacks that
     * arrive after it is collected are dropped.
     */
    private final WeakNativeAdListener nativeAdListener = new WeakNativeAdListener(this);

    protected FlurryBannerBinder(Context context, AdvertisingBanner banner,
                                 AdLocation.Type adLocationType, AdsDataListener listener) {
        super(context, banner, adLocationType, listener);
    }

    /**
     * The ad gets the weak listener before it is returned, so a later fetchAd reports back here. A
     * boolean in the default SharedPreferences switches on Flurry test ads through targeting.
     */
    private FlurryAdNative createNativeAd() {
        log22.d("create mNativeAd");
        String placementId = getPlacementId();
        FlurryAdNative flurryAdNative = new FlurryAdNative(getContext(), placementId);
        flurryAdNative.setListener(nativeAdListener);
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean testAds = sharedPreferences.getBoolean("use_usa_location_secret_key", false);
        if (testAds) {
            FlurryAdTargeting adTargeting = new FlurryAdTargeting();
            adTargeting.setEnableTestAds(true);
            flurryAdNative.setTargeting(adTargeting);
        }
        return flurryAdNative;
    }

    @Override
    protected void onBind() {
        super.onBind();
        // A ready ad, for example when the row is bound again, is shown at once without a new
        // fetch.
        if (isGoogleBanner()) {
            onAdReceived();
        } else if (clearListener() && !isTimedOut()) {
            if (isConnected()) {
                requestLoad();
            } else {
                // Offline: connectionListener replaces the ad once the connection changes.
                SecureFlagUtils.getInstance(getContext()).addConnectionListener(connectionListener);
            }
        } else {
            // An earlier error or a timeout shows the placeholder layout and reports a "loading"
            // bind error.
            showLoading();
            reportBindError("loading");
        }
    }

    @Override
    protected void reportBindError(String description) {
        TextBannerHolder holder = getHolder();
        // The listener is unregistered only while a holder is bound.
        if (holder != null) {
            unregisterConnectionListener();
        }
        super.reportBindError(description);
    }


    @Analytics
    private void onAdReceived() {
        // Without a bound holder, nothing is attached, but the receive event below is still
        // logged.
        TextBannerHolder holder = getHolder();
        if (holder != null) {
            if (!isTimedOut()) {
                log22.d("onLoadComplete");
                attachContainerView(holder.itemRoot, holder);
                holder.onHidden();
                cancelTimeout();
                holder.baseView.setEnabled(isClickable());
                holder.baseView.setEnabled(isClickable());
            } else {
                // The slot already timed out, so the placeholder is shown instead of the ad.
                showLoading();
            }
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("ok"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        // No event is logged when the context is an AnalyticsContext. The same rule applies in
        // loadAd and reportError.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Flu_Receive_Event", params);
        }
    }

    /**
     * Uses getHolder() without a null check, so it needs a bound holder. Both callers run it only
     * when one exists.
     */
    private void showLoading() {
        clearBannerViews(getHolder());
        attachContainerView(getHolder().itemRoot, getHolder());
        getHolder().onShown();
    }

    private void registerBinders() {

        // This is null when there is no ad or the ad lacks this asset, and the avatar binder gets
        // that null as its URL.
        String secHqImage = getAssetValue(nativeAd, "secHqImage");

        getTracker()
                .register(
                        TextBannerHolder.class,
                        ButtonStyleBinder.create(getBanner(), getContext())
                                .withButtonBackgroundRes(getButtonBackgroundRes())
                                .withBackgroundRes(getBackgroundRes()))
                .register(
                        CheckboxBannerHolder.class,
                        AvatarBinder.create(getBanner()).withAvatarUrl(secHqImage));
    }

    /**
     * Registers the binder that fills the texts and sets the tracking view from the ad now held in
     * nativeAd.
     */
    private void registerNativeBinder() {
        getLayoutBinder()
                .register(
                        TextBannerHolder.class,
                        FlurryNativeBinder.create(nativeAd));
    }

    /**
     * Returns null when either the ad or the named asset is missing.
     */
    private static String getAssetValue(FlurryAdNative ad, String assetName) {
        String result = null;
        if (ad == null) {
            return result;
        }
        FlurryAdNativeAsset asset = ad.getAsset(assetName);
        if (asset != null) {
            result = asset.getValue();
        }
        return result;
    }

    @Override
    protected void unbind() {
        log22.d("destroy mNativeAd");
        // Only the tracking view is detached. The ad object is kept, not destroyed, so a later
        // bind can still test whether it is ready.
        if (nativeAd != null) {
            nativeAd.removeTrackingView();
        }
        unregisterConnectionListener();
        super.unbind();
    }

    @Analytics
    @Override
    protected void loadAd() {
        // A fetch happens only when no ready ad exists and the device is connected. The request
        // event below is logged either way.
        if (!isGoogleBanner() && isConnected()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = createNativeAd();
            nativeAd.fetchAd();
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Flu_Request_Event", params);
        }
    }

    /**
     * Requests a load only if still connected and no ready ad or earlier error exists.
     */
    void onConnectionAvailable() {
        if (isConnected() && clearListener()) {
            requestLoad();
        }
    }

    @Override
    protected boolean isGoogleBanner() {
        // True only when an ad object exists and the SDK reports it ready.
        return nativeAd != null && nativeAd.isReady();
    }

    protected boolean clearListener() {
        return !isGoogleBanner() && lastError == null;
    }

    public void onAdFetched(FlurryAdNative adNative) {
        log22.d("onFetched");
        // Goes on only when the ad currently held reports ready; otherwise the callback is
        // ignored.
        if (!isGoogleBanner()) {
            return;
        }
        nativeAd = adNative;
        // The binders must be registered before onAdReceived attaches the container, so the ad's
        // assets are used when the views are bound.
        registerBinders();
        registerNativeBinder();
        onAdReceived();
    }

    /**
     * This callback and the ones below it only log; they change no state.
     */
    public void onFullscreenShown(FlurryAdNative adNative) {
        log22.d("onShowFullscreen");
    }

    public void onFullscreenClosed(FlurryAdNative adNative) {
        log22.d("onCloseFullscreen");
    }

    public void onAppExited(FlurryAdNative adNative) {
        log22.d("onAppExit");
    }

    public void onAdClicked(FlurryAdNative adNative) {
        log22.d("onClicked");
    }

    public void onImpression(FlurryAdNative adNative) {
        log22.d("onImpressionLogged");
    }

    public void onAdExpanded(FlurryAdNative adNative) {
        log22.d("onExpanded");
    }

    public void onAdCollapsed(FlurryAdNative adNative) {
        log22.d("onCollapsed");
    }

    @Analytics
    private void reportError(FlurryAdErrorType errorType) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("error"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        params.put("error_msg", String.valueOf(errorType));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Flu_Receive_Event", params);
        }
    }

    /**
     * The order matters: the error is reported and recorded first, then retryFetch decides between
     * refetching and giving up.
     */
    public void onError(FlurryAdNative adNative, FlurryAdErrorType errorType, int i) {
        log22.d("onError type : " + errorType + " i = " + i);
        reportError(errorType);
        lastError = errorType;
        retryFetch();
    }

    // refetches up to three more times, then tells the listener to drop this banner
    private void retryFetch() {
        if (!isGoogleBanner() && ++errorCount < 4) {
            loadAd();
        } else {
            // Reached after the fourth error, or when an ad is already ready. No reset is sent if
            // there is no listener or the slot timed out.
            AdsDataListener listener = getListener();
            if (listener != null && !isTimedOut()) {
                listener.onDataReset();
            }
        }
    }

    private String getPlacementId() {
        String placementId = getBanner().getCurrentProvider().getPlacementId();
        // TextUtils.isEmpty also treats null as empty, so a missing provider id falls back to the
        // fixed literal.
        return TextUtils.isEmpty(placementId) ? "YOUR_FLURRY_AD_SPACE" : placementId;
    }

    private void unregisterConnectionListener() {
        SecureFlagUtils.getInstance(getContext()).removeConnectionListener(connectionListener);
    }

    private boolean isConnected() {
        return SecureFlagUtils.getInstance(getContext()).isConnected();
    }

    /**
     * A text dump of the ad's assets. Each missing asset shows as "null", and with no ad every
     * value is "null".
     */
    @Override
    public String getSourceName() {
        return "mNativeAd{" +
                "headline=" + getAssetValue(nativeAd, "headline") +
                ", summary=" + getAssetValue(nativeAd, "summary") +
                ", source=" + getAssetValue(nativeAd, "source") +
                ", secHqBrandingLogo=" + getAssetValue(nativeAd, "secHqBrandingLogo") +
                ", secHqImage=" + getAssetValue(nativeAd, "secHqImage") +
                ", videoUrl=" + getAssetValue(nativeAd, "videoUrl") +
                ", callToAction=" + getAssetValue(nativeAd, "callToAction") +
                ", secHqImage=" + getAssetValue(nativeAd, "secHqImage") +
                ", secImage=" + getAssetValue(nativeAd, "secImage") +
                ", secOrigImg=" + getAssetValue(nativeAd, "secOrigImg") +
                ", secBrandingLogo=" + getAssetValue(nativeAd, "secBrandingLogo") +
                ", secHqBrandingLogo=" + getAssetValue(nativeAd, "secHqBrandingLogo") +
                ", downArrowImage=" + getAssetValue(nativeAd, "downArrowImage") +
                ", upArrowImage=" + getAssetValue(nativeAd, "upArrowImage") +
                '}';
    }

    /**
     * Each callback looks up the owner and does nothing if it has been collected. Otherwise it
     * forwards to the binder method of the same meaning.
     */
    private static final class WeakNativeAdListener implements FlurryAdNativeListener {
        private final WeakReference<FlurryBannerBinder> owner;

        private WeakNativeAdListener(FlurryBannerBinder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onFetched(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onAdFetched(flurryAdNative);
        }

        @Override
        public void onShowFullscreen(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onFullscreenShown(flurryAdNative);
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onFullscreenClosed(flurryAdNative);
        }

        @Override
        public void onAppExit(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onAppExited(flurryAdNative);
        }

        @Override
        public void onClicked(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onAdClicked(flurryAdNative);
        }

        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onImpression(flurryAdNative);
        }

        @Override
        public void onExpanded(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onAdExpanded(flurryAdNative);
        }

        @Override
        public void onCollapsed(FlurryAdNative flurryAdNative) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onAdCollapsed(flurryAdNative);
        }

        @Override
        public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
            FlurryBannerBinder aviaAdStateMachine = owner.get();
            if (aviaAdStateMachine == null) {
                return;
            }
            aviaAdStateMachine.onError(flurryAdNative, flurryAdErrorType, i);
        }
    }
}
