/*
 * Records the life of the app-start request. Each public method writes a log line. Sending,
 * success and error also emit an analytics event through the logger obtained for the stored
 * context. Reasons arrive as enum values and are lowercased by ReasonFormatter before being stored
 * under the event's "reason" key. Events are emitted only when the context is not an
 * AnalyticsContext.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "APP", logTag = "AppStartAnalyticsDelegate")
public class AppStartAnalyticsDelegate {

    private final Log log = Log.getLog(AppStartAnalyticsDelegate.class);

    private final Context context;

    public AppStartAnalyticsDelegate(Context context) {
        this.context = context;
    }

    @Keep
    private Context getContext() {
        return context;
    }

    /**
     * Only writes a log line; no analytics event is emitted for a skipped request.
     */
    public void skipSending() {
        log.i("App start request will not be sent");
    }

    @Analytics
    public void sendAppStart(SendReason reason) {
        log.i("Sending app start event by '" + reason + "' reason");
        Context context = getContext();
        Map<String, String> data = new LinkedHashMap<>();
        ReasonFormatter valueFormatter = new ReasonFormatter();
        // SendReason.RETRY becomes "retry", and a null reason becomes the string "null".
        data.put("reason", String.valueOf(valueFormatter.format(reason)));
        boolean updateAnalytics = valueFormatter.isEnabled();
        // isEnabled always returns false, so the event is sent exactly when the context is not an
        // AnalyticsContext.
        if (!(context instanceof AnalyticsContext) && !updateAnalytics) {
            AnalyticsLoggers.getLogger(context).logEvent("AppStartSending_Event", data);
        }
    }

    @Analytics
    public void onAppStartSent() {
        log.i("App start event sent successfully");
        Context context = getContext();
        Map<String, String> data = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("AppStartSent_Event", data);
        }
    }

    @Analytics
    public void reportAppStartError(ErrorReason reason) {
        log.w("Cannot send app start event because of '" + reason + "' reason");
        Context context = getContext();
        Map<String, String> data = new LinkedHashMap<>();
        ReasonFormatter valueFormatter = new ReasonFormatter();
        // ErrorReason.RETRY_LIMIT is stored as "retry_limit".
        data.put("reason", String.valueOf(valueFormatter.format(reason)));
        boolean updateEvent = valueFormatter.isEnabled();
        if (!(context instanceof AnalyticsContext) && !updateEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("AppStartSending_Error", data);
        }
    }

    public enum SendReason {
        INITIAL,
        RETRY
    }

    public enum ErrorReason {
        CANCELLED,
        EXCEPTION,
        ERROR,
        RETRY_LIMIT;
    }

    public static class ReasonFormatter implements Formatter<Object> {
        @Override
        public String format(Object value) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale, so "INITIAL"
            // always becomes "initial".
            return value == null ? "null" : value.toString().toLowerCase(Locale.ENGLISH);
        }

        public boolean isEnabled() {
            return false;
        }
    }
}
