/*
 * Base for ad banners from outside providers. It loads the ad at most once per binder, runs a
 * timeout on the Handler of the thread that created the binder, and reports bind errors to the
 * data listener and to analytics. Subclasses supply isGoogleBanner, loadAd and bindViews. The
 * banner shows only when isGoogleBanner is true, and in that case it uses the Google background.
 * Methods that touch the row check getHolder first, because no holder may be bound.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ExternalProviderBannerBinder")
public abstract class ExternalProviderBannerBinder<T extends BannersAdapter.BannerHolder> extends AdBanner<T> {

    private static final Log log = Log.getLog(ExternalProviderBannerBinder.class);

    /**
     * Set by requestLoad and not cleared in this class, so a second call does nothing.
     */
    private boolean loadRequested;
    /**
     * Set when the timeout fires while a holder is bound; read through isTimedOut.
     */
    private boolean timedOut;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout counts only while a holder is bound; it marks the binder timed out and
            // reports the error "timeout".
            if (getHolder() != null) {
                markTimedOut();
                reportBindError("timeout");
            }
        }
    };
    /**
     * Posts and cancels timeoutRunnable.
     */
    private final Handler handler = new Handler();
    /**
     * Told when ad data is reset or changed; cleared after the first reported error.
     */
    private AdsDataListener bannerListener;

    protected ExternalProviderBannerBinder(Context context,
                                           AdvertisingBanner banner,
                                           AdLocation.Type placement,
                                           AdsDataListener mRefreshable) {
        super(context, banner, placement);
        this.bannerListener = mRefreshable;
    }

    protected void startTimeout() {
        // The delay comes from the banner's own timeout setting, in milliseconds as
        // Handler.postDelayed expects.
        handler.postDelayed(timeoutRunnable, getBanner().getDelayTimeout());
    }

    protected void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected void unbind() {
        // Cancelling first keeps the timeout from firing after the row is unbound.
        cancelTimeout();
        super.unbind();
    }

    @Override
    protected int getBackgroundRes() {
        return isGoogleBanner()
                ? R.drawable.google_banner_list_item_bg
                : super.getBackgroundRes();
    }

    @Nullable
    AdsDataListener getListener() {
        return bannerListener;
    }

    private void clearListener() {
        bannerListener = null;
    }

    @Override
    public boolean shouldShow() {
        return isGoogleBanner();
    }

    @Analytics
    protected void reportBindError(String bindError) {
        // On an error with a bound holder, the listener is reset once and dropped, so later errors
        // and onAdBound no longer reach it.
        if (getListener() != null && getHolder() != null) {
            getListener().onDataReset();
            clearListener();
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null error into the text "null" instead of failing.
        params.put("Bind_Error", String.valueOf(bindError));

        // The event is logged only when the context is not an AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Bad_Ad_Error", params);
        }
    }

    protected void onAdBound() {
        // Nothing is sent once the listener was cleared by an error or while no holder is bound.
        if (getListener() != null && getHolder() != null) {
            getListener().onDataChanged();
        }
    }

    /**
     * True while no holder is bound or the bound row is not on screen.
     */
    protected boolean isDetached() {
        T holder = getHolder();
        return holder == null || !ViewCompat.isAttachedToWindow(holder.itemView);
    }

    /**
     * Shows the row's loading state with the given status text.
     */
    protected void setStatus(String status) {
        T holder = getHolder();
        if (holder instanceof BannersAdapter.TextBannerHolder) {
            BannersAdapter.TextBannerHolder textHolder = (BannersAdapter.TextBannerHolder) holder;
            textHolder.onShown();
            textHolder.progressText.setText(status);
        }
    }

    /**
     * Applies the styling and the views registered for the loaded ad to the bound row.
     */
    protected void applyBannerState() {
        T holder = getHolder();
        if (holder != null) {
            getTracker().dispatch(holder);
            getLayoutBinder().dispatch(holder);
        }
    }

    protected abstract boolean isGoogleBanner();

    protected abstract void loadAd();

    protected abstract void bindViews();

    /**
     * Starts loading the ad; repeated calls are ignored.
     */
    protected final void requestLoad() {
        log.d("load ad requested");
        // Guards loadAd so binding the same banner again does not start a second load.
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        log.d("load ad applied");
        loadAd();
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void markTimedOut() {
        timedOut = true;
    }
}
