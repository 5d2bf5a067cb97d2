/*
 * Forwards analytics events into the Crashlytics log, ignoring the context and the start and stop
 * callbacks.
 */
package ru.pelraro.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import io.fabric.sdk.android.Fabric;
import ru.pelraro.analytics.AnalyticsLogger;

/**
 * Leaves each analytics event as a breadcrumb in the crash reporter's log, so a crash report shows
 * what the user did before it. Nothing is left while the reporter is not initialized.
 */
public class ReporterLogger implements AnalyticsLogger {

    public ReporterLogger(Context context) {
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // Events sent before Fabric is set up are dropped, not queued. The line is the event name,
        // a space and the parameter map's toString, e.g. "open {folder=inbox}".
        if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
            Crashlytics.log(eventName + " " + params);
        }
    }

    @Override
    public void logEventDetails(String eventName, Map<String, String> params) {
        // Details take the same path as plain events.
        logEvent(eventName, params);
    }

    @Override
    public void stop(Context context) {
    }
}
