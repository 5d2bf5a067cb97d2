// Stand-in for AppsFlyer's AppsFlyerConversionListener (AppsFlyer SDK): onInstallConversionDataLoaded(Map) conversion
// data loaded, onInstallConversionFailure(String) conversion data failed, onAppOpenAttribution(Map) app-open
// attribution, onAttributionFailure(String) attribution failed.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
