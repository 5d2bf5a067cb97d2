// Stand-in for the Facebook SDK's AppInviteDialog (the Facebook SDK is not used here): there is no Facebook app or
// account to invite from, so the dialog cannot show (canShow() is false) and nothing happens.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
