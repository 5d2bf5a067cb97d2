/*
 * Loads and shows a full-screen interstitial for one Interstitial entry through the Google Mobile
 * Ads publisher interstitial API. load asks the weak listener holder for targeting attributes. The
 * result comes back to mailboxListener and is posted to the main thread. There it becomes an ad
 * request built from those attributes plus the collected targeting pairs. Load, failure and open
 * callbacks update the interstitials view and send analytics events, and closing the ad also
 * detaches the ad listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.SsoAdParamsCollector;
import ru.pelraro.ui.fragments.AdInterstitialBase;
import ru.pelraro.ui.fragments.mailbox.InterstitialsView;
import ru.pelraro.ui.fragments.mailbox.WeakListenerHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleInterstitial")
public class GoogleInterstitialAd extends AdInterstitialBase {

    private static final Log log = Log.getLog(GoogleInterstitialAd.class);
    @NonNull
    private final PublisherInterstitialAd interstitialAd;

    private final SsoAdParamsCollector targetingProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a field so the listener lives as long as this ad object; the result it receives
     * starts the actual ad request.
     */
    private final WeakListenerHolder.MapResultListener mailboxListener = new WeakListenerHolder.MapResultListener() {
        @Override
        public void onResult(@NonNull Map<String, List<String>> result) {
            loadAdDeferred(result);
        }
    };

    private final WeakListenerHolder mailboxAdLoader;

    public GoogleInterstitialAd(Context context, Interstitial interstitial, InterstitialsView view) {
        super(context, interstitial, view);
        interstitialAd = new PublisherInterstitialAd(context);
        mailboxAdLoader = new WeakListenerHolder(mailboxListener);
        targetingProvider = new SsoAdParamsCollector(context);
        // The ad unit id is taken once, at construction, from the interstitial's current entry.
        interstitialAd.setAdUnitId(GoogleBannerBinder.getPlacementId(interstitial.getCurrent()));
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    @Override
    public void load() {
        // Does not request an ad directly; the request starts when the holder delivers attributes
        // to mailboxListener.
        mailboxAdLoader.notifyListener(getContext());
    }

    private void loadAdDeferred(@NonNull final Map<String, List<String>> customAttributes) {
        // Posting to the main looper runs loadAd on the main thread, whatever thread delivers the
        // attributes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAd(customAttributes);
            }
        });
    }

    private void loadAd(@NonNull Map<String, List<String>> customAttrs) {
        // A request is made only when none is in flight and no ad is waiting, so repeated load
        // calls do not stack requests.
        if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequestConfig requestConfig = AdRequestConfig.builder()
                    .withTestDevice("BF2961DBABAEACED629FA55550F9EBBC")
                    .withTargeting(customAttrs)
                    .withPairs(targetingProvider.collect())
                    .build();
            PublisherAdRequest publisherAdRequest = requestConfig.createRequest();
            interstitialAd.loadAd(publisherAdRequest);
        }
    }

    @Analytics
    @Override
    public void show() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        Context context = getContext();
        Map<String, String> analyticEvent = new LinkedHashMap<String, String>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        analyticEvent.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        // isDisabled is meaningful only after format has run on the interstitial, so it is read
        // after the location entry is put.
        boolean isInterstitialEmpty = formatter.isDisabled();
        String adSource = "GOOGLE";
        analyticEvent.put("adSource", String.valueOf(adSource));
        if (!(context instanceof AnalyticsContext) && !isInterstitialEmpty) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Interstitial_View", analyticEvent);
        }
    }

    @Override
    protected void notifyCallbackClosed() {
        super.notifyCallbackClosed();
        // Clearing the listener after the callback has been told stops later ad callbacks from
        // reaching this object.
        interstitialAd.setAdListener(null);
    }

    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            log.d("onAdClosed");
            super.onAdClosed();
            // Closing goes through the overridden notifyCallbackClosed, which also detaches this
            // listener from the ad.
            notifyCallbackClosed();
        }

        @Analytics
        @Override
        public void onAdFailedToLoad(int errorCode) {
            log.d("onAdFailedToLoad " + errorCode);
            super.onAdFailedToLoad(errorCode);
            // The view is reset only while one is attached and this interstitial is not finished,
            // so a late failure leaves a finished one alone.
            InterstitialsView mailboxView = getCallback();
            if (mailboxView != null) {
                if (!isFinished()) {
                    mailboxView.onDataReset();
                }
            }
            Context context = getContext();
            //send report
            Map<String, String> analyticEvent = new LinkedHashMap<String, String>();
            InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
            analyticEvent.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
            boolean isInterstitialEmpty = formatter.isDisabled();
            String adSource = "GOOGLE";
            analyticEvent.put("adSource", String.valueOf(adSource));
            // The error code is sent as text, so code 3 becomes "3".
            analyticEvent.put("errorReason", String.valueOf(errorCode));
            if (!(context instanceof AnalyticsContext) && !isInterstitialEmpty) {
                AnalyticsLoggers.getLogger(context).logEvent("Ad_Interstitial_Error", analyticEvent);
            }
        }

        @Override
        public void onAdLeftApplication() {
            log.d("onAdLeftApplication");
            super.onAdLeftApplication();
        }

        @Analytics
        @Override
        public void onAdOpened() {
            log.d("onAdOpened");
            super.onAdOpened();
            // Opening the ad is reported as a click action, with the same location and source
            // fields as the view event.
            Context context = getContext();
            Map<String, String> analyticEvent = new LinkedHashMap<String, String>();
            InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
            analyticEvent.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
            boolean isInterstitialEmpty = formatter.isDisabled();
            String adSource = "GOOGLE";
            analyticEvent.put("adSource", String.valueOf(adSource));
            if (!(context instanceof AnalyticsContext) && !isInterstitialEmpty) {
                AnalyticsLoggers.getLogger(context).logEvent("Ad_Interstitial_Click_Action", analyticEvent);
            }
        }

        @Override
        public void onAdLoaded() {
            log.d("onAdLoaded");
            super.onAdLoaded();
            InterstitialsView mailboxView = getCallback();
            // Tells an attached view that is not yet finished that an ad is ready to show.
            if (mailboxView != null) {
                if (!isFinished()) {
                    mailboxView.onDataChanged();
                }
            }
        }

    }

}
