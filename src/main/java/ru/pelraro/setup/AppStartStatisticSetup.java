/*
 * Each call adds one new AppStartStatisticSender to the lifecycle handler, so getLifecycleHandler
 * must already return a handler when this step runs.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AppStartStatisticSender;

/**
 * Sends the launch statistics when the app first comes to the foreground.
 */
class AppStartStatisticSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        application.getLifecycleHandler().addListener(new AppStartStatisticSender());
    }
}
