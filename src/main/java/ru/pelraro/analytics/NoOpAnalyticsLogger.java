/*
 * Logger that discards everything, because start, stop, logEvent and logEventDetails have empty
 * bodies. It is the fallback AnalyticsLoggers returns when no provider exists.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

public class NoOpAnalyticsLogger extends AbstractAnalyticsLogger {

    @Override
    public void start(Context context) {
        //do nothing
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        //do nothing
    }

    @Override
    public void stop(Context context) {
       //do nothing
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        //do nothing
    }
}
