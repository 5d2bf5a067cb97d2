/*
 * Sends analytics events to Firebase Analytics, converting the string parameter map to a Bundle
 * and replacing spaces with underscores in event names and parameter keys. Events reach sendEvent
 * through the ThresholdAnalyticsLogger base class, built here with the value 25; start and stop do
 * nothing.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.analytics.ThresholdAnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FirebaseAnalyticsLogger", logLevel = Level.D)
public class FirebaseEventLogger extends ThresholdAnalyticsLogger {

    private static final Log log = Log.getLog(FirebaseEventLogger.class);

    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseEventLogger(FirebaseAnalytics firebaseAnalytics) {
        super(25);
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void sendEvent(final String eventName, final Map<String, String> params) {
        // The name is logged as received, before the conversion the Firebase call uses.
        log.d("logging event " + eventName);
        firebaseAnalytics.logEvent(toFirebaseEventName(eventName), toBundle(params));
    }

    @NonNull
    private Bundle toBundle(Map<String, String> params) {
        final Bundle bundle = new Bundle();
        // Each entry is written to debug logging with its value as well as to the bundle.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            log.d("logging event param " + entry.getKey() + " = " + entry.getValue());
            // Keys get the same space-to-underscore conversion as event names, so "Mail View"
            // becomes "Mail_View". Two keys that differ only by space versus underscore end up in
            // one bundle slot, and the last one iterated wins.
            bundle.putString(toFirebaseEventName(entry.getKey()), entry.getValue());
        }
        return bundle;
    }

    /**
     * Only spaces are replaced; other characters are left as they are.
     */
    private String toFirebaseEventName(String key) {
        return key.replace(" ", "_");
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void stop(Context context) {

    }
}
