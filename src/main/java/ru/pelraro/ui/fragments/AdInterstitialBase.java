package ru.pelraro.ui.fragments;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.adapter.AdapterCallbacks;
import ru.pelraro.ui.fragments.mailbox.InterstitialsView;

/**
 * Shared state for interstitial providers: context, the interstitial, an optional mailbox callback
 * and a finished flag.
 */
public abstract class AdInterstitialBase implements AdapterCallbacks {
    private final Context context;
    private final Interstitial interstitial;

    @Nullable
    private final InterstitialsView callback;

    /**
     * Once true, provider callbacks stop forwarding events to the mailbox view.
     */
    private boolean finished;

    public AdInterstitialBase(Context context,
                              Interstitial interstitial,
                              @Nullable InterstitialsView callback) {
        this.callback = callback;
        this.context = context;
        this.interstitial = interstitial;
    }

    public Context getContext() {
        return context;
    }

    public Interstitial getInterstitial() {
        return interstitial;
    }

    @Nullable
    public InterstitialsView getCallback() {
        return callback;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Starts loading the provider's interstitial.
     */
    public abstract void load();

    /**
     * Shows the loaded interstitial.
     */
    public abstract void show();

    public void cancel() {
        // Cancelling only marks this ad finished; subclasses do their own cleanup.
        setFinished(true);
    }

    @Override
    public void onStart() {
        cancel();
    }

    @Override
    public void onStop() {
        load();
    }

    @Override
    public void onRefresh() {
        show();
    }

    protected void notifyCallbackClosed() {
        InterstitialsView listener = getCallback();
        // No view is shown again after cancel, so a late close does not reopen content.
        if (listener != null && !isFinished()) {
            listener.showContent();
        }
    }

    public static class InterstitialLocationFormatter implements Formatter<Interstitial> {

        @Override
        public String format(Interstitial interstitial) {
            AdLocation.Type type = interstitial.getLocation().getType();
            // A location with no type reports "unknown"; a null location throws.
            return type != null ? type.name() : "unknown";
        }

        public boolean isDisabled() {
            // Always false, so the ad events are never suppressed by this formatter.
            return false;
        }
    }
}
