/*
 * Fans each event out to a mutable list of child loggers after merging one shared AnalyticsParams
 * into the event's map. All public methods synchronize on this instance, so adding or removing a
 * logger cannot interleave with an iteration.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsLogger;

public class CompositeEventLogger implements AnalyticsLogger {

    /**
     * Children are called in the order they were added; adding the same logger twice makes it
     * receive each event twice, and remove drops only one occurrence.
     */
    private final List<AnalyticsLogger> loggers = new ArrayList<>();

    private final AnalyticsParams params;

    public CompositeEventLogger(AnalyticsParams params) {
        this.params = params;
    }

    public synchronized void addLogger(AnalyticsLogger logger) {
        loggers.add(logger);
    }

    public synchronized void removeLogger(AnalyticsLogger logger) {
        loggers.remove(logger);
    }

    @Override
    public synchronized void logEvent(String eventName, Map<String, String> params) {
        // Merges the shared params into the caller's own map, mutating it and overriding caller
        // values for the same keys. Every child then sees the same map instance, so a child that
        // changes it affects the children after it.
        this.params.applyTo(params);
        for (AnalyticsLogger lg : loggers) {
            lg.logEvent(eventName, params);
        }
    }

    @Override
    public synchronized void logEventDetails(String eventName, Map<String, String> params) {
        // Same merge-then-fan-out as logEvent, but routed to each child's logEventDetails.
        this.params.applyTo(params);
        for (AnalyticsLogger lg : loggers) {
            lg.logEventDetails(eventName, params);
        }
    }

    @Override
    public synchronized void start(Context context) {
        for (AnalyticsLogger lg : loggers) {
            lg.start(context);
        }
    }

    @Override
    public synchronized void stop(Context context) {
        for (AnalyticsLogger lg : loggers) {
            lg.stop(context);
        }
    }
}
