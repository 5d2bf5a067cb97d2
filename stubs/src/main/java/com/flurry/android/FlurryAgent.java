// Stand-in for Flurry Analytics' FlurryAgent (not served by Maven Central): calls are taken and do nothing visible.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty here, while the real agent records sessions and events.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLocation(float latitude, float longitude) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }
}
