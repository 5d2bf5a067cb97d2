/*
 * Keeps the most recent parameter map per event name in memory, with one cache for regular events
 * and one for detail events, and exposes copies of both and a way to empty them. start and stop do
 * nothing.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;
import android.util.LruCache;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EventLoggerCache", logLevel = Level.D)
public class EventCache implements AnalyticsLogger {

    private static final Log log = Log.getLog(EventCache.class);

    /**
     * With LruCache's default sizeOf of 1 per entry, these hold up to 8000 and 2000 distinct event
     * names. A repeated name replaces the earlier map, and the least recently used names are
     * evicted past the limit.
     */
    private final LruCache<String, Map<String, String>> analyticsCache = new LruCache<>(8000);
    private final LruCache<String, Map<String, String>> radarCache = new LruCache<>(2000);

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // Stores the caller's map reference itself, so later changes to that map show in the
        // cache.
        analyticsCache.put(eventName, params);
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        radarCache.put(eventName, params);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void stop(Context context) {

    }

    public Map<String, Map<String, String>> getAnalyticsCache() {
        // snapshot() returns a new map ordered from least to most recently accessed; the inner
        // param maps are the stored references.
        return analyticsCache.snapshot();
    }

    public Map<String, Map<String, String>> getRadarCache() {
        return radarCache.snapshot();
    }

    public void clearCache() {
        analyticsCache.evictAll();
        radarCache.evictAll();
        log.i("Event logger cache cleared");
    }
}
