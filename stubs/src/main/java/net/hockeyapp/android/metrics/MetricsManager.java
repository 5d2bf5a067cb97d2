// Stand-in for HockeyApp's MetricsManager (HockeySDK): registration is taken and nothing is sent.
package net.hockeyapp.android.metrics;

import android.app.Application;

public class MetricsManager {
    /**
     * This method does nothing here, while HockeySDK's register starts tracking user sessions and
     * sends them.
     */
    public static void register(Application application, String appId) {
    }
}
