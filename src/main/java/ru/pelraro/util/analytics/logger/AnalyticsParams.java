/*
 * Holds a thread-safe set of named string parameters that other loggers merge into each event's
 * parameter map; the static factories create it either empty or seeded with two defaults.
 */
package ru.pelraro.util.analytics.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsParams {

    /**
     * Being a ConcurrentHashMap, it rejects null names and values with a NullPointerException.
     */
    private final Map<String, String> params = new ConcurrentHashMap<>();

    private AnalyticsParams() {

    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Clears every existing parameter first, so any value added earlier is lost, then seeds the
     * two default entries and returns this for chaining.
     */
    public AnalyticsParams withDefaults() {
        params.clear();
        putParam("behaviorname", "default");
        putParam("_segments_state", "default");
        return this;
    }

    /**
     * Copies every stored entry into the caller's map, overwriting values whose names already
     * exist there.
     */
    public void applyTo(Map<String, String> params) {
        params.putAll(this.params);
    }

    public static AnalyticsParams createWithDefaults() {
        return new AnalyticsParams().withDefaults();
    }

    public static AnalyticsParams createEmpty() {
        return new AnalyticsParams();
    }
}
