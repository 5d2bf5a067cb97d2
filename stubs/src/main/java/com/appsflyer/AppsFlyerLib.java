// Stand-in for AppsFlyer's AppsFlyerLib (AppsFlyer SDK, not served by Maven Central under these names): calls are
// taken and do nothing visible; no conversion data ever arrives. c() and c(Context) are the names the code uses for
// the instance and the device's AppsFlyer id.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final String uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public static AppsFlyerLib c() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, i conversionListener, Context context) {
        return this;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void a(boolean debugLog) {
    }

    public void a(Object additionalData) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
    }

    public String c(Context context) {
        return uid;
    }
}
