// Stand-in for Play Core's AppUpdateType values (Play Core is not served by Maven Central).
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
