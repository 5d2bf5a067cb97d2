/*
 * Mirrors ConnectionQualityStore's quality into the listener scheme of
 * MailRuConnectionClassManager. Start seeds the value from the store, then subscribes to Facebook
 * bandwidth changes and to app foreground events, and stop undoes both subscriptions. Coming to
 * the foreground clears the value to UNKNOWN without notifying listeners, so the next bandwidth
 * change is reported even if it equals the old value.
 */
package ru.pelraro.util.connection_class;

import android.app.Activity;
import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class ForegroundConnectionManager extends MailRuConnectionClassManager implements StackedActivityLifecycleHandler.ForegroundListener {

    private final ConnectionClassManager.ConnectionClassStateChangeListener qualityListener = new ConnectionClassManager.ConnectionClassStateChangeListener() {
        @Override
        public void onBandwidthStateChange(ConnectionQuality quality) {
            updateQuality(quality);
        }
    };

    public ForegroundConnectionManager(Context context, NetworkInfoProvider infoProvider) {
        super(context, infoProvider);
    }

    private void refreshQuality() {
        updateQuality(ConnectionQualityStore.getQuality());
    }


    @Override
    public void start() {
        refreshQuality();
        // The application context must be a MailApplication, or the cast below throws
        // ClassCastException.
        ConnectionQualityStore.addListener(qualityListener);
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().addListener(this);
    }

    @Override
    public void stop() {
        ConnectionQualityStore.removeListener(qualityListener);
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().removeListener(this);
    }

    @Override
    public void onForeground(Activity activity) {
        reset();
    }

    @Override
    public void onBackground(Activity activity) {

    }
}
