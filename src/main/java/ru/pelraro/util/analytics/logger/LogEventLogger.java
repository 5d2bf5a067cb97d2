/*
 * Writes every analytics event and detail event to the app log at info level, labelled "Analytics"
 * or "Radar" and including the full param map; start and stop do nothing.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LogEventLogger")
public class LogEventLogger implements AnalyticsLogger {

    private static final Log log = Log.getLog(LogEventLogger.class);

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // The map is logged through its toString(), so every key and value appears in the log as
        // given.
        log.i("Analytics event. Name:" + eventName + ", params:" + params);
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        log.i("Radar event. Name:" + eventName + ", params:" + params);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void stop(Context context) {

    }
}
