// Stand-in for the Facebook Audience Network SDK's bidder token provider (no ad network here), under the name the
// code uses: a(context) gives the token sent with ad requests; with no network there is none.
package com.facebook.ads;

import android.content.Context;

public final class f {
    private f() {
    }

    public static String a(Context context) {
        return null;
    }
}
