/*
 * Caches the latest folder counters and forwards counters to a listener only when they changed. A
 * wrapped listener sends each onCounters value through one CachedValueNotifier. notify replays the
 * stored counters to any listener, and clear empties the cache so that the next counters always go
 * through.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.logic.observer.FolderCountersObserver;
import ru.pelraro.util.log.Log;

public class CountersObserver implements Observer<FolderCountersObserver.CountersListener> {
    /**
     * Built with the two-argument constructor, so comparison, hashing and copying come from
     * DefaultCopyStrategy. The adapter maps each delivered value to onCounters.
     */
    private final CachedValueNotifier<FolderCountersObserver.FolderCounters, FolderCountersObserver.CountersListener> counters =
            new CachedValueNotifier<>("counters", new ValueListener<FolderCountersObserver.FolderCounters, FolderCountersObserver.CountersListener>() {
                @Override
                public void onValueChanged(FolderCountersObserver.CountersListener listener, FolderCountersObserver.FolderCounters value) {
                    listener.onCounters(value);
                }
            });

    public void notifyListener(Log log, FolderCountersObserver.CountersListener target) {
        counters.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, FolderCountersObserver.CountersListener listener) {
        notifyListener(log, listener);
    }

    public FolderCountersObserver.CountersListener wrapListener(final Log log, final FolderCountersObserver.CountersListener listener) {
        return new FolderCountersObserver.CountersListener() {
            @Override
            public void onCounters(FolderCountersObserver.FolderCounters value) {
                // The result of update is ignored here; unchanged counters are simply not
                // forwarded.
                counters.update(log, listener, value);
            }
        };
    }

    @Override
    public FolderCountersObserver.CountersListener wrap(Log log, FolderCountersObserver.CountersListener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        counters.reset(log);
    }
}
