/*
 * Holds a volatile connected flag and a copy-on-write listener set, both owned by the instance the
 * Locator gives. initialize raises the flag and posts one pass over the listeners to the main
 * looper.
 */
package ru.pelraro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.pelraro.utils.Locator;

/**
 * Tells whether the analytics and ads agent has been initialized (see EventAnalyticsSetup.initFlurry),
 * and tells the listeners once, on the main thread, when it is. Ad binders wait for it before they
 * create their ads.
 */
public class SecureFlagUtils {

    /**
     * Called on the main thread when the agent becomes connected.
     */
    public interface ConnectionListener {
        void onConnectionChanged();
    }

    /**
     * Copy-on-write, so a listener may remove itself during the pass. Adding the same listener
     * twice keeps one entry.
     */
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    public static SecureFlagUtils getInstance(Context context) {
        return Locator.from(context).locate(SecureFlagUtils.class);
    }

    public void initialize() {
        // Raised before the post, so a listener reading isConnected from its callback sees true.
        connected = true;
        // Only listeners registered when the posted pass runs are called; one added later must
        // check isConnected itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : listeners) {
                    listener.onConnectionChanged();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }
}
