// Stand-in for AppsFlyer's AppsFlyerLib (AppsFlyer SDK): calls are taken and do nothing visible; no conversion data
// ever arrives.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /**
     * Made anew each time the process starts, where the AppsFlyer SDK keeps one id for the
     * install.
     */
    private final String uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void setDebugLog(boolean debugLog) {
    }

    public void setAdditionalData(Object additionalData) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
