/*
 * Contract for an analytics sink with a start/stop lifecycle taking a Context and two event
 * channels, logEvent and logEventDetails. The aliases log, sendEventAnalytics, track and sendEvent
 * all forward to logEvent, and logExtendedEvent forwards to logEventDetails. Implementations
 * therefore only supply the four abstract methods.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

public interface AnalyticsLogger {

    void start(Context context);

    void logEvent(String eventName, Map<String, String> params);

    void logEventDetails(String eventName, Map<String, String> params);

    void stop(Context context);

    default void log(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    default void sendEventAnalytics(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    default void track(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    default void sendEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    default void logExtendedEvent(String eventName, Map<String, String> params) {
        logEventDetails(eventName, params);
    }

    /**
     * Resolves through AnalyticsLoggers, so the result depends on whether the context or its
     * application context provides a logger.
     */
    static AnalyticsLogger getInstance(Context context) {
        return AnalyticsLoggers.getLogger(context);
    }
}
