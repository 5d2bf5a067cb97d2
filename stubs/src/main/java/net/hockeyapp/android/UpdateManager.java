// Stand-in for HockeyApp's UpdateManager (HockeySDK): no update is offered.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    /**
     * This method does nothing here, while HockeySDK's register checks for a newer build and
     * offers it in a dialog.
     */
    public static void register(Activity activity, String appId) {
    }
}
