package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Lifecycle is start, then any number of events, then stop.
 */
public interface AnalyticsLogger {

    void start(Context context);

    void logEvent(String eventName, Map<String, String> params);

    void logEventDetails(String eventName, Map<String, String> params);

    void stop(Context context);
}
