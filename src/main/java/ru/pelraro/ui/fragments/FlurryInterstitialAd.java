package ru.pelraro.ui.fragments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.mailbox.InterstitialsView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FlurryInterstitial")
public class FlurryInterstitialAd extends AdInterstitialBase implements FlurryAdInterstitialListener {

    private final static Log flurryLog = Log.getLog(FlurryInterstitialAd.class);

    /**
     * Held weakly so a pending ad does not keep the activity alive; the base keeps the application
     * context.
     */
    private final WeakReference<FragmentActivity> activityRef;

    /**
     * Counts fetch errors across recreated ads; never reset.
     */
    private int retryCount;

    private FlurryAdInterstitial ad;

    public FlurryInterstitialAd(FragmentActivity activity, Interstitial interstitial, @Nullable InterstitialsView callback) {
        super(activity.getApplicationContext(), interstitial, callback);
        activityRef = new WeakReference<>(activity);
        ad = createAd();
    }

    private FlurryAdInterstitial createAd() {
        Context activity = activityRef.get();
        if (activity == null) {
            // If the activity is gone, the application context is used so an ad can still be built.
            activity = getContext();
        }
        FlurryAdInterstitial ad = new FlurryAdInterstitial(activity, getPlacementId());
        ad.setListener(this);
        // This preference switches on test ads through targeting; it defaults to off.
        boolean locationInUsa = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("use_usa_location_secret_key", false);
        if (locationInUsa) {
            FlurryAdTargeting targeting = new FlurryAdTargeting();
            targeting.setEnableTestAds(true);
            ad.setTargeting(targeting);
        }
        return ad;
    }

    @Override
    public void load() {
        flurryLog.d("load");
        ad.fetchAd();
    }

    @Override
    public void show() {
        if (isReady()) {
            ad.displayAd();
        }
    }

    private boolean isReady() {
        return ad.isReady();
    }

    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onFetched");
        // The fetched ad replaces the stored one, so show and destroy act on it.
        ad = flurryAdInterstitial;
        InterstitialsView listener = getCallback();
        if (listener != null && !isFinished()) {
            listener.onDataChanged();
        }
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onRendered");
    }

    @Analytics
    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onDisplay");
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FLURRY");
        // a stub context means there is nowhere to report to
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_View", params);
        }
    }

    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onClose");
        InterstitialsView listener = getCallback();
        if (listener != null && !isFinished()) {
            listener.showContent();
            // The ad is destroyed only while active; after cancel nothing is shown and it is left
            // as is.
            ad.destroy();
        }
    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onAppExit");
    }

    @Analytics
    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onClicked");
        InterstitialsView listener = getCallback();
        if (listener != null && !isFinished()) {
            // A click returns to content, like close, but the ad is not destroyed here.
            listener.showContent();
        }
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FLURRY");
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_Click_Action", params);
        }
    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
        flurryLog.d("onVideoCompleted");
    }

    @Analytics
    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
        flurryLog.d("onError : " + flurryAdErrorType + " i = " + i);
        flurryLog.d("onError mRetryCount : " + retryCount);
        // fetch failures are retried with a fresh ad object up to 10 times
        if (flurryAdErrorType == FlurryAdErrorType.FETCH && ++retryCount < 10) {
            ad = createAd();
            ad.fetchAd();
        } else {
            InterstitialsView listener = getCallback();
            if (listener != null && !isFinished()) {
                listener.onDataReset();
            }
        }
        // The error is logged on every failure, including those that are retried.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FLURRY");
        params.put("errorReason", String.valueOf(flurryAdErrorType));
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_Error", params);
        }
    }

    private String getPlacementId() {
        // An empty placement id falls back to a fixed name; a null current provider throws.
        String placement = getInterstitial().getCurrent().getPlacementId();
        return TextUtils.isEmpty(placement) ? "Android - myMail App Start" : placement;
    }
}
