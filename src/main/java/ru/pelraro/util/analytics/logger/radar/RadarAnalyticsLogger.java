/*
 * Passes only detailed events on to the one RadarFileEventStore, fetched once at construction;
 * plain events and the start and stop calls do nothing here.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsLogger;

/**
 * Keeps the detailed analytics events for the radar: each goes to the radar event store, which
 * SendRadarLogsJob uploads. Plain events are not radar events.
 */
public class RadarAnalyticsLogger implements AnalyticsLogger {

    private final RadarFileEventStore store;

    public RadarAnalyticsLogger(Context context) {
        store = RadarFileEventStore.getInstance(context);
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        // Each call appends one line to the store's file at once, on the calling thread, so the
        // event is kept until an upload removes it.
        store.add(new RadarEvent(eventName, params));
    }

    @Override
    public void stop(Context context) {
    }
}
