/*
 * Keeps two listener lists: plain callbacks, and listeners told when a CommonDataManager is ready.
 * Each list runs in insertion order when notified, and from(context) returns the instance
 * registered with Locator.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.utils.Locator;

public class ContentListenerRegistry {
    public static interface Callback {
        public void run ();
    }

    public static interface ManagerListener {
        public void onManagerReady (CommonDataManager manager);
    }

    /**
     * Copy-on-write lists let notification iterate over a snapshot, so listeners added during a
     * pass are not run in that pass.
     */
    private final CopyOnWriteArrayList<Callback> callbacks;
    private final CopyOnWriteArrayList<ManagerListener> managerListeners;

    public ContentListenerRegistry () {
        callbacks = new CopyOnWriteArrayList<Callback>();
        managerListeners = new CopyOnWriteArrayList<ManagerListener>();
    }

    public static ContentListenerRegistry from (Context context) {
        return Locator.from(context).locate(ContentListenerRegistry.class);
    }

    public void addCallback (Callback callback) {
        callbacks.add(callback);
    }

    void notifyCallbacks () {
        // An exception from one callback propagates and skips the callbacks after it.
        for (Callback callback : callbacks) {
            callback.run();
        }
    }

    public void notifyManagerReady (CommonDataManager manager) {
        for (ManagerListener listener : managerListeners) {
            listener.onManagerReady(manager);
        }
    }
}
