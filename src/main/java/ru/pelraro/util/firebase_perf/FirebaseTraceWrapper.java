/*
 * Adapts a performance-monitoring Trace to the base wrapper: each start, stop and counter hook
 * calls straight into the held Trace, so the base class's once-only and started-only checks decide
 * what the Trace receives.
 */
package ru.pelraro.util.firebase_perf;

import android.support.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

public class FirebaseTraceWrapper extends BaseTraceWrapper {

    private final Trace trace;

    public FirebaseTraceWrapper(Trace trace) {
        this.trace = trace;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FirebaseTraceWrapper)) {
            return false;
        }

        FirebaseTraceWrapper that = (FirebaseTraceWrapper) obj;
        return trace.equals(that.trace);
    }

    @Override
    public int hashCode() {
        return trace.hashCode();
    }

    @Override
    public String toString() {
        return "FirebaseTraceWrapper{" +
                "mSrc=" + trace +
                '}';
    }

    @Override
    protected void onStart() {
        trace.start();
    }

    @Override
    protected void onStop() {
        trace.stop();
    }

    @Override
    protected void recordIncrement(@NonNull String name, long incrementBy) {
        trace.incrementCounter(name, incrementBy);
    }

    @Override
    protected void recordIncrement(@NonNull String name) {
        trace.incrementCounter(name);
    }
}
