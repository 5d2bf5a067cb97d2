// Stand-in for HockeyApp's metrics manager (HockeyApp SDK, under the name the code uses): registration is taken and
// nothing is sent.
package net.hockeyapp.android.metrics;

import android.app.Application;

public class c {
    public static void a(Application application, String appId) {
    }
}
