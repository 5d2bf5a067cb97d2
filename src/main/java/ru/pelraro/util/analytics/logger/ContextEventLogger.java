/*
 * Turns each analytics event into an info line in this class's log, prefixed with the package name
 * read once at construction; start and stop do nothing.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes each analytics event into the application's log history, so the error and crash reports
 * built from that history (Messages.forApplication) show the events that led up to them.
 */
@LogConfig(logLevel = Level.I, logTag = "ContextEventLogger")
public class ContextEventLogger implements AnalyticsLogger {

    private static final Log LOG = Log.getLog(ContextEventLogger.class);

    private final String contextName;

    public ContextEventLogger(Context context) {
        contextName = context.getPackageName();
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // Plain events are marked "event" and details "details", so the two can be told apart in
        // the history, e.g. "<package> event open {folder=inbox}".
        LOG.i(contextName + " event " + eventName + " " + params);
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        LOG.i(contextName + " details " + eventName + " " + params);
    }

    @Override
    public void stop(Context context) {
    }
}
