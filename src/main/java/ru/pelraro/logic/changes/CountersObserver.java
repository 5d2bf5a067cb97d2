package ru.pelraro.logic.changes;

import ru.pelraro.logic.observer.FolderCountersObserver;
import ru.pelraro.util.log.Log;

/**
 * Passes folder counters through to a listener only when they change, and keeps the last value for
 * replay.
 */
public class CountersObserver implements Observer<FolderCountersObserver.Listener> {
    /**
     * Uses the default copy strategy for the counters value.
     */
    private final CachedValueNotifier<FolderCountersObserver.FolderCounters, FolderCountersObserver.Listener> counters =
            new CachedValueNotifier<>("counters", new ValueListener<FolderCountersObserver.FolderCounters, FolderCountersObserver.Listener>() {
                @Override
                public void onValueChanged(FolderCountersObserver.Listener listener, FolderCountersObserver.FolderCounters value) {
                    listener.onCounters(value);
                }
            });

    /**
     * Sends the last counters to the target. If none have been received yet, it does nothing.
     */
    public void notifyListener(Log log, FolderCountersObserver.Listener target) {
        counters.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, FolderCountersObserver.Listener listener) {
        notifyListener(log, listener);
    }

    /**
     * Each wrapper forwards to its own listener, but all wrappers share one cache. A value already
     * seen through one wrapper is not delivered again through another.
     */
    public FolderCountersObserver.Listener wrapListener(final Log log, final FolderCountersObserver.Listener listener) {
        return new FolderCountersObserver.Listener() {
            @Override
            public void onCounters(FolderCountersObserver.FolderCounters value) {
                counters.update(log, listener, value);
            }
        };
    }

    @Override
    public FolderCountersObserver.Listener wrap(Log log, FolderCountersObserver.Listener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        counters.reset(log);
    }
}
