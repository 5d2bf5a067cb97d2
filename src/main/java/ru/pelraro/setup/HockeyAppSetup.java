package ru.pelraro.setup;

import net.hockeyapp.android.b_2;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.CrashListener;

class HockeyAppSetup extends AsyncSetupStep {
    @Override
    public void runSetup(MailApplication application) {
        net.hockeyapp.android.metrics.c.a(application, "");
        b_2.a(application, "", new CrashListener(application));
    }
}
