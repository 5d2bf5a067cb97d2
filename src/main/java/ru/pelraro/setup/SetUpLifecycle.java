/*
 * Creates the activity lifecycle handler: a SynchronizedLifecycleHandler carrying PIN-validation
 * lifecycle callbacks and an AnalyticsLifecycleHandler. It is registered with the application for
 * activity callbacks and then handed to the ServiceSetup base.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.analytics.AnalyticsLifecycleHandler;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.utils.lifecycle.SynchronizedLifecycleHandler;

class SetUpLifecycle extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createLifecycleHandler(application);
    }

    protected SetUpLifecycle() {
        super(LifecycleHandler.class);
    }

    public LifecycleHandler createLifecycleHandler(MailApplication application) {
        LifecycleHandler lifecycleHandler = new SynchronizedLifecycleHandler();
        // Looks up PinValidationService through the Locator while the handler is being created, so
        // that service must be locatable by then.
        lifecycleHandler.addListener(Locator.from(application).locate(PinValidationService.class).createLifecycleCallbacks());
        lifecycleHandler.addListener(new AnalyticsLifecycleHandler());
        // Registration comes after both listeners are added, so the first activity callback
        // already reaches them.
        application.registerActivityLifecycleCallbacks(lifecycleHandler);
        return lifecycleHandler;
    }
}
