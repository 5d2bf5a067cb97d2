// Stand-in for HockeyApp's CrashManager (HockeySDK): registration is taken and no crash is sent.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    /**
     * This method does nothing here, while HockeySDK's register looks for saved crash reports and
     * sends them.
     */
    public static void register(Context context, String appId, CrashManagerListener listener) {
    }
}
