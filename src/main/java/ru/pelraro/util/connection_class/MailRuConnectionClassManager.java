/*
 * Base for quality monitors: it holds the current quality, UNKNOWN at first, and a listener set,
 * and subclasses publish through updateQuality, which notifies listeners only when the value
 * changes. Listeners always hear on the main thread: directly when already there, and through a
 * main-looper Handler otherwise. Network information comes from the injected provider, which the
 * inner broadcast receiver also uses.
 */
package ru.pelraro.util.connection_class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

public abstract class MailRuConnectionClassManager implements ConnectionQualityMonitor {
    private final Context context;
    private final NetworkInfoProvider infoProvider;
    private final Handler handler;
    private AtomicReference<ConnectionQuality> quality;
    private final Set<QualityListener> listeners;

    protected MailRuConnectionClassManager(@NonNull Context context, @NonNull NetworkInfoProvider infoProvider) {
        this.context = context;
        this.infoProvider = infoProvider;
        handler = new Handler(Looper.getMainLooper());
        quality = new AtomicReference<>(ConnectionQuality.UNKNOWN);
        // A copy-on-write set lets listeners add or remove themselves while notifyListeners
        // iterates, and ignores duplicate adds.
        listeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void addListener(QualityListener listener) {
        if (listeners.add(listener)) {
            // A new listener gets the current value at once, even UNKNOWN; re-adding an existing
            // listener notifies nothing.
            notifyListener(listener, getQuality());
        }
    }

    @Override
    public void removeListener(QualityListener listener) {
        listeners.remove(listener);
    }

    protected Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public ConnectionQuality getQuality() {
        return quality.get();
    }

    protected void updateQuality(ConnectionQuality quality) {
        ConnectionQuality previous = getQuality();
        this.quality.set(quality);
        // Identity comparison suffices for enum values, so setting the same value again is silent.
        if (previous != quality) {
            notifyListeners(quality);
        }
    }

    private void notifyListeners(ConnectionQuality quality) {
        for (QualityListener listener : listeners) {
            notifyListener(listener, quality);
        }
    }
    protected void notifyListener(final QualityListener listener, final ConnectionQuality quality) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onQualityChanged(quality);
            }
        };
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // Posted callbacks run later with the value captured now, so a listener may receive a
            // value that has already been replaced.
            handler.post(runnable);
        }
    }

    @Override
    public void reset() {
        // Listeners are not told of the reset; the next differing updateQuality notifies them.
        quality.set(ConnectionQuality.UNKNOWN);
    }

    @Nullable
    protected NetworkInfo getNetworkInfo() {
        return infoProvider.getNetworkInfo();
    }

    NetworkInfoProvider getInfoProvider() {
        return infoProvider;
    }

    public class NetworkStateChangeReceiver extends BroadcastReceiver {

        private final NetworkInfoCallback callback;

        public NetworkStateChangeReceiver(NetworkInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not read; the current state comes from the provider when the broadcast
            // arrives.
            NetworkInfo info = getNetworkInfo();
            callback.onNetworkInfo(info);
        }
    }

    public interface NetworkInfoCallback {
        void onNetworkInfo(NetworkInfo info);
    }
}
