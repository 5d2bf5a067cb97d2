/*
 * Wraps a trace so that start and stop each take effect at most once, recording their wall-clock
 * times in two atomic fields that subclasses read back, and forwards counter increments only after
 * a start. Subclasses supply the actual start, stop and increment actions.
 */
package ru.pelraro.util.firebase_perf;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseTraceWrapper implements TraceWrapper {

    private final AtomicLong stopTime = new AtomicLong();

    private final AtomicLong startTime = new AtomicLong();

    @Override
    public final void start() {
        // Only the first caller wins the compare-and-set from 0, so onStart runs at most once even
        // when callers race.
        if (startTime.compareAndSet(0, System.currentTimeMillis())) {
            onStart();
        }
    }

    protected abstract void onStart();

    @Override
    public final void stop() {
        // The stop time is claimed before the started check, even without a prior start. onStop
        // then runs only if start had already set a time. A stop before any start therefore leaves
        // every later stop with no effect.
        boolean isStopped = stopTime.compareAndSet(0, System.currentTimeMillis());
        if (!startTime.compareAndSet(0, 0) && isStopped) {
            onStop();
        }
    }

    protected abstract void onStop();

    @Override
    public final void incrementCounter(@NonNull String eventName, long incrementBy) {
            if (isStarted()) {
                recordIncrement(eventName, incrementBy);
            }
    }

    @Override
    public final void incrementCounter(@NonNull String eventName) {
        if (isStarted()) {
            recordIncrement(eventName);
        }
    }

    private boolean isStarted() {
        return startTime.get() != 0;
    }

    protected abstract void recordIncrement(@NonNull String name);

    protected abstract void recordIncrement(@NonNull String name, long incrementBy);

    protected long getStartTime() {
        return startTime.get();
    }

    protected long getStopTime() {
        return stopTime.get();
    }
}
