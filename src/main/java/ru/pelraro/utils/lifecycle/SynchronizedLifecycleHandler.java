/*
 * Wraps a private StackedActivityLifecycleHandler and forwards every call to it. The forwarding
 * methods are synchronized, so lifecycle callbacks, listener changes and queries from different
 * threads run one at a time on this wrapper's lock. The wrapped handler is created here and never
 * returned, so code outside this class reaches it only through these methods.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public class SynchronizedLifecycleHandler implements LifecycleHandler {
    /**
     * Its fields carry no locking of their own; the synchronized methods below serialize access to
     * them.
     */
    private final StackedActivityLifecycleHandler handler = new StackedActivityLifecycleHandler();

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        handler.onActivityStarted(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        handler.onActivityResumed(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        handler.onActivityPaused(activity);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        handler.onActivityStopped(activity);
    }

    @Override
    public synchronized void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        handler.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        handler.onActivityDestroyed(activity);
    }

    @Override
    public synchronized void addListener(StackedActivityLifecycleHandler.ForegroundListener listener) {
        handler.addListener(listener);
    }

    @Override
    public synchronized void removeListener(StackedActivityLifecycleHandler.ForegroundListener listener) {
        handler.removeListener(listener);
    }

    @Override
    public synchronized boolean isTopActivity(Activity activity) {
        return handler.isTopActivity(activity);
    }

    @Override
    public synchronized boolean isResumed(Activity activity) {
        return handler.isResumed(activity);
    }

    @Override
    public synchronized boolean isAllInBackground() {
        return handler.isAllInBackground();
    }

    @Override
    public <T> T applyToActivity(ActivityFunction<T> action) {
        // Not synchronized: the action runs without holding this wrapper's lock, and the wrapped
        // handler reads its foreground reference directly.
        return handler.applyToActivity(action);
    }
}
