/*
 * Logger that forwards an event only when its parameter map is small enough; subclasses deliver it
 * in sendEvent.
 */
package ru.pelraro.analytics;

import java.util.Map;

public abstract class ThresholdAnalyticsLogger extends AbstractAnalyticsLogger {

    private int threshold;

    protected ThresholdAnalyticsLogger(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public final void logEvent(String eventName, Map<String, String> params) {
        // With threshold 3, a map of 3 entries is sent and a map of 4 is dropped; a null map
        // throws.
        if (params.size() <= threshold) {
            sendEvent(eventName, params);
        }
    }

    /**
     * Redeclared abstract, so the interface default, which calls logEvent, cannot be inherited and
     * loop back here.
     */
    public abstract void sendEvent(String eventName, Map<String, String> params);
}
