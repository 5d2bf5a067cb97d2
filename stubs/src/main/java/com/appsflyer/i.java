// Stand-in for AppsFlyer's conversion listener (AppsFlyer SDK, under the names the code uses): a(Map) conversion
// data loaded, a(String) conversion data failed, b(Map) app-open attribution, b(String) attribution failed.
package com.appsflyer;

import java.util.Map;

public interface i {
    void a(Map<String, String> conversionData);

    void a(String error);

    void b(Map<String, String> attributionData);

    void b(String error);
}
