package ru.pelraro.ui.fragments;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.adapter.FacebookBannerBinder;
import ru.pelraro.ui.fragments.mailbox.InterstitialsView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FacebookInterstitial")
public class FacebookInterstitialAd extends AdInterstitialBase implements InterstitialAdListener {

    private static final Log facebookLog = Log.getLog(FacebookInterstitialAd.class);

    private final InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, Interstitial interstitial, @Nullable InterstitialsView callback) {
        super(context, interstitial, callback);
        // The placement id comes from the current provider, fixed for the life of this object.
        interstitialAd = new InterstitialAd(getContext(),
                FacebookBannerBinder.resolvePlacementId(getContext(), interstitial.getCurrent()));
        // This object receives all ad callbacks until cancel clears the listener.
        interstitialAd.setAdListener(this);
    }

    @Override
    public void load() {
        facebookLog.d("start load");
        AdsProvider current = getInterstitial().getCurrent();
        // A non-empty bid loads that specific bid; otherwise a normal load runs.
        if (current != null && !TextUtils.isEmpty(current.getBid())) {
            interstitialAd.loadAdFromBid(current.getBid());
        } else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void show() {
        facebookLog.d("show");
        interstitialAd.show();
    }

    @Override
    public void cancel() {
        facebookLog.d("cancel");
        // Cleanup runs on the first cancel while the ad is active; a later cancel finds the
        // flag already set and skips it.
        if (!isFinished()) {
            interstitialAd.destroy();
            interstitialAd.setAdListener(null);
        }
        super.cancel();
    }

    @Analytics
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        facebookLog.d("onInterstitialDisplayed");
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FACEBOOK");
        // a stub context means there is nowhere to report to
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_View", params);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        facebookLog.d("onInterstitialDismissed");
        // Dismissal shows mailbox content again unless the ad was cancelled.
        notifyCallbackClosed();
    }

    @Analytics
    @Override
    public void onError(Ad ad, AdError adError) {
        facebookLog.d("onError : " + ad + " AdError : " + adError.getErrorMessage() + " code : " + adError.getErrorCode());
        InterstitialsView listener = getCallback();
        // The view hears about the error only while the ad is active; the event is logged either
        // way.
        if (listener != null && !isFinished()) {
            listener.onDataReset();
        }
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FACEBOOK");
        // String.valueOf keeps a null message from putting null into the map.
        params.put("errorReason", String.valueOf(adError.getErrorMessage()));
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_Error", params);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        facebookLog.d("onAdLoaded");
        InterstitialsView listener = getCallback();
        // A load that finishes after cancel is ignored.
        if (listener != null && !isFinished()) {
            listener.onDataChanged();
        }
    }

    @Analytics
    @Override
    public void onAdClicked(Ad ad) {
        facebookLog.d("onAdClicked");
        // The ad is destroyed before content is shown, so it is not reused after a click.
        ad.destroy();
        notifyCallbackClosed();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InterstitialLocationFormatter formatter = new InterstitialLocationFormatter();
        params.put("adLocation", String.valueOf(formatter.format(getInterstitial())));
        boolean disabled = formatter.isDisabled();
        params.put("adSource", "FACEBOOK");
        if (!(context instanceof AnalyticsContext) && !disabled) {
            AnalyticsLoggers.from(context).logEvent("Ad_Interstitial_Click_Action", params);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        facebookLog.d("onLoggingImpression");
    }
}
