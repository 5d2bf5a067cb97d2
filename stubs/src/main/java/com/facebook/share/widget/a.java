// Stand-in for the Facebook SDK's app invite check (the Facebook SDK is not used here), under the name the code
// uses: e() is whether the invite dialog can show, never here.
package com.facebook.share.widget;

public final class a {
    private a() {
    }

    public static boolean e() {
        return false;
    }
}
