/*
 * Registers two plain instances in the Locator, each under its own class; unlike the lazy steps,
 * both are created as soon as this step runs.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.DelayedExecutor;
import ru.pelraro.util.NielsenOptOutProvider;
import ru.pelraro.utils.Locator;

/**
 * Registers the main-thread delayed executor that screens and ad binders schedule timers on, and
 * the About screen's opt-out link provider.
 */
class UtilSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        Locator.from(application).register(DelayedExecutor.class, new DelayedExecutor());
        Locator.from(application).register(NielsenOptOutProvider.class, new NielsenOptOutProvider());
    }
}
