/*
 * setUp does nothing, so adding this step to start-up or leaving it out leaves the application
 * unchanged.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * A slot of the start-up order. No service in the code is looked up under this step's name, so it
 * registers nothing.
 */
class LocalPushPollingStrategySetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
    }
}
