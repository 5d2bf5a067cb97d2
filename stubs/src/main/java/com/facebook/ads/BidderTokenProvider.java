// Stand-in for the Facebook Audience Network SDK's BidderTokenProvider (no ad network here): getBidderToken(context)
// gives the token sent with ad requests; with no network there is none.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return null;
    }
}
