/*
 * Only when the application flags mark the build debuggable, it sets thread and VM StrictMode
 * policies that detect every check and just log violations.
 */
package ru.pelraro.setup;

import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import ru.pelraro.MailApplication;

/**
 * Turns on StrictMode logging in debuggable builds only.
 */
class StrictModeSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // A thread policy covers only the thread running this step.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }
}
