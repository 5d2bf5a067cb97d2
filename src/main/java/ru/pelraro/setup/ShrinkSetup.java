/*
 * At start-up, stores a new ShrinkAlarmReceiver on the application object itself rather than in
 * the Locator.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;

/**
 * Hands the application the receiver that its shrink scheduler uses.
 */
class ShrinkSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        application.setShrinkAlarmReceiver(new ShrinkAlarmReceiver());
    }
}
