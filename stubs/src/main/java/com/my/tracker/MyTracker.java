// Stand-in for the MyTracker analytics SDK (not used here): calls are taken and do nothing visible.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public final class MyTracker {
    private static final MyTrackerParams PARAMS = new MyTrackerParams();

    private MyTracker() {
    }

    public static void createTracker(String appId, Application application) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initTracker() {
    }

    public static MyTrackerParams getTrackerParams() {
        return PARAMS;
    }

    public static void trackEvent(String name, Map<String, String> params) {
    }

    public static void trackRegistrationEvent() {
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }
}
