// Stand-in for HockeyApp's crash manager (HockeyApp SDK, under the name the code uses): registration is taken and
// no crash is sent.
package net.hockeyapp.android;

import android.content.Context;

public class b_2 {
    public static void a(Context context, String appId, c_2 listener) {
    }
}
