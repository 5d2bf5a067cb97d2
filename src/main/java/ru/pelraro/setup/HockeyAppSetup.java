/*
 * Registers HockeyApp metrics and crash reporting on a background thread, passing a CrashListener
 * built on the application to the crash manager.
 */
package ru.pelraro.setup;

import net.hockeyapp.android.CrashManager;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.CrashListener;

class HockeyAppSetup extends AsyncSetupStep {
    @Override
    public void runSetup(MailApplication application) {
        net.hockeyapp.android.metrics.MetricsManager.register(application, "");
        CrashManager.register(application, "", new CrashListener(application));
    }
}
