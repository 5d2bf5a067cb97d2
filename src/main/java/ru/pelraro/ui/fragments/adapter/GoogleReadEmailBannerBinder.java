/*
 * Binds a Google Mobile Ads PublisherAdView on the message screen and reports its life cycle. bind
 * sets up the unit id, the medium-rectangle size, manual impressions and the correlator, then
 * loads with the given targeting and starts a timer that hides the view if nothing loads within
 * the provider's delay timeout. When the ad loads, that timer is cancelled and ViewabilityTracker
 * starts; the tracker records the impression by hand only after enough of the ad stays visible.
 * bind and every event use the parameters field as it is at that moment, so setParameters must be
 * called before bind for events to carry them.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.SsoAdParamsCollector;
import ru.pelraro.util.DelayedExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "GoogleReadEmailBannerBinder")
public class GoogleReadEmailBannerBinder implements AdvertisingView {
    private static final Log LOG = Log.getLog(GoogleReadEmailBannerBinder.class);

    private final Context context;
    private final AdsManager adsManager;
    private final AdvertisingBanner banner;
    private final ViewabilityTracker viewabilityTracker;
    private PublisherAdView adView;
    private ViewAreaListener listener;
    private AdvertisingParameters parameters;
    private final SsoAdParamsCollector requestBuilder;
    private final DelayedExecutor scheduler;
    private DelayedExecutor.Task refreshTimer;

    public GoogleReadEmailBannerBinder(@NonNull final Context context,
                                       @NonNull final AdsManager adsManager,
                                       @NonNull final AdvertisingBanner banner) {
        this.banner = banner;
        this.context = context;
        this.adsManager = adsManager;
        scheduler = Locator.from(context).locate(DelayedExecutor.class);
        viewabilityTracker = new ViewabilityTracker();
        requestBuilder = new SsoAdParamsCollector(context);
    }

    @Override
    public void setParameters(AdvertisingParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void bind(final AdvertisingViewBuilder params) {
        adView = (PublisherAdView) params.getView();
        listener = params.getAreaListener();
        adView.setAdUnitId(banner.getCurrentProvider().getPlacementId());
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdEventListener());
        // With manual impressions on, loading alone does not count an impression. It is counted
        // only when trackImpression calls recordManualImpression.
        adView.setManualImpressionsEnabled(true);
        Correlator correlator = CorrelatorProvider.getCorrelator(banner.getCurrentProvider());
        // A correlator is applied only when one is returned for this provider.
        if (correlator != null) {
            adView.setCorrelator(correlator);
            LOG.d("Correlator on ad view is " + correlator.toString());
        }
        loadAd(banner, parameters, params.getParams());
    }

    @Override
    public ActionListener getActionListener() {
        return viewabilityTracker;
    }

    @Override
    public void release() {
        // Only the hide timer is cancelled here.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Analytics
    private void loadAd(final AdvertisingBanner banner, final AdvertisingParameters parameters,
                        final Map<String, List<String>> targeting) {
        // The request combines the targeting map passed to bind with the pairs collected by
        // SsoAdParamsCollector.
        final PublisherAdRequest request = AdRequestConfig.builder()
                .withTargeting(targeting)
                .withPairs(requestBuilder.collect())
                .build().createRequest();
        adView.loadAd(request);
        // Scheduled right after the request. If the load callback does not come first, the ad view
        // is hidden.
        scheduleHide();
        logAdEvent("AdGooRequest_Event", banner, parameters);
    }

    private void scheduleHide() {
        refreshTimer = scheduler.schedule(banner.getCurrentProvider().getDelayTimeout(), new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.GONE);
            }
        });
    }

    private Context getContext() {
        return context;
    }

    @Analytics
    private void trackReceive(AdvertisingBanner banner, AdvertisingParameters parameters) {
        // refreshTimer is always set by loadAd before any load callback can fire. Cancelling it
        // keeps the loaded ad visible.
        refreshTimer.cancel();
        viewabilityTracker.reset();
        // reset followed by onAction runs an immediate visibility check on the freshly loaded ad.
        viewabilityTracker.onAction();
        logAdEvent("AddGooReceive_Event", banner, parameters);
    }

    @Analytics
    private void trackClick(AdvertisingBanner banner, AdvertisingParameters parameters) {
        adsManager.getAdsForLocation(AdLocation.Type.MESSAGE).
                withBanners(new AdvertisingBannerInfo[]{banner.getCurrentProvider()}).withDefaultProfile();
        logAdEvent("AdClick_Event", banner, parameters);
    }

    @Analytics
    private void trackImpression(AdvertisingBanner banner, AdvertisingParameters parameters) {
        // Called only once per load, because the tracker sets shown before calling here and
        // ignores actions until the next reset.
        adView.recordManualImpression();
        adsManager.getAdsForLocation(AdLocation.Type.MESSAGE).
                withBanners(new AdvertisingBannerInfo[]{banner.getCurrentProvider()}).withFolderAccess();
        logAdEvent("AdImpressions_Event", banner, parameters);
    }

    // Reports an ad event with the banner source and segment
    private void logAdEvent(String eventName, AdvertisingBanner banner, AdvertisingParameters parameters) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // Location is fixed to message, since this binder only serves the message screen.
        params.put("location", String.valueOf("message"));
        params.put("adIndex", String.valueOf("message"));
        TypeFormatter typeFormatter = new TypeFormatter();
        params.put("adSource", String.valueOf(typeFormatter.format(banner)));
        // As shown, both formatters report false. So only the AnalyticsContext check below can
        // stop an event from being logged.
        boolean skipped = typeFormatter.isExtended();
        SegmentFormatter segmentFormatter = new SegmentFormatter();
        params.put("adJSONname", String.valueOf(segmentFormatter.format(parameters)));
        skipped = skipped || segmentFormatter.isIncluded();
        // No event is logged when the context itself is an AnalyticsContext.
        if (!(context instanceof AnalyticsContext) && !skipped) {
            AnalyticsLoggers.from(context).logEvent(eventName, params);
        }
    }

    private class AdEventListener extends AdListener {
        @Override
        public void onAdLoaded() {
            trackReceive(banner, parameters);
        }

        @Override
        public void onAdOpened() {
            trackClick(banner, parameters);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // A failed load is reported to the ads manager using the banner content's id.
            adsManager.getAdsForLocation(AdLocation.Type.MESSAGE).
                    withFolderId(banner.getBannersContent().getId()).withoutFolderCheck();
        }
    }

    /**
     * Decides when to record the impression. On each onAction it measures the ad; while at least
     * half its height is visible and it is not loading, a 500 ms timer runs, and when the timer
     * fires the impression is recorded once.
     */
    private class ViewabilityTracker implements ActionListener {

        private RectF visibleRect;
        private boolean shown;
        private DelayedExecutor.Task timer;

        private ViewabilityTracker() {
            visibleRect = new RectF();
        }

        void reset() {
            shown = false;
            cancelTimer();
        }

        @Override
        public void onAction() {
            // Once shown is set, further actions are ignored until reset clears it after the next
            // load.
            if (!shown) {
                if (isVisibleEnough()) {
                    // A running timer is left alone, so repeated actions do not restart the 500 ms
                    // window.
                    if (!isTimerRunning()) {
                        scheduleCheck();
                    }
                } else {
                    // Falling below the threshold cancels the pending check. The next visible
                    // action starts a fresh 500 ms window.
                    cancelTimer();
                }
            }
        }

        private void scheduleCheck() {
            timer = scheduler.schedule(500, new Runnable() {
                @Override
                public void run() {
                    onTimerFired();
                }
            });
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        private boolean isTimerRunning() {
            return timer != null && !timer.isDone();
        }

        /**
         * Visibility is not checked again here. The timer fires only if no action in the meantime
         * found the ad too hidden and cancelled it.
         */
        private void onTimerFired() {
            shown = true;
            trackImpression(banner, parameters);
        }

        private boolean isVisibleEnough() {
            listener.onViewArea(adView, visibleRect);
            // Example: for a 250 px tall ad, a visible height of 130 passes, since 130 is at least
            // 125, but 120 fails.
            return !adView.isLoading() && visibleRect.height() >= adView.getHeight() * 0.5f;
        }
    }

    public static class TypeFormatter implements Formatter<AdvertisingBanner> {
        @Override
        public String format(final AdvertisingBanner object) {
            // The analytics source value is the provider type's string in lower case.
            return object.getCurrentProvider().getType().toString().toLowerCase();
        }

        public boolean isExtended() {
            return false;
        }
    }

    public static class SegmentFormatter implements Formatter<AdvertisingParameters> {
        @Override
        public String format(final AdvertisingParameters object) {
            return object.getSegment();
        }

        public boolean isIncluded() {
            return false;
        }
    }
}
