/*
 * Contract for a trace with start, stop and named counters; @Keep retains each method through code
 * shrinking.
 */
package ru.pelraro.util.firebase_perf;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

public interface TraceWrapper {

    @Keep
    void start ();

    @Keep
    void stop ();

    @Keep
    void incrementCounter (@NonNull String eventName, long incrementBy);

    @Keep
    void incrementCounter (@NonNull String eventName);

}
