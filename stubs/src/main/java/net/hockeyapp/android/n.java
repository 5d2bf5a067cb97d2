// Stand-in for HockeyApp's update checker (HockeyApp SDK, under the name the code uses): no update is offered.
package net.hockeyapp.android;

import android.app.Activity;

public class n {
    public static void a(Activity activity, String appId) {
    }
}
