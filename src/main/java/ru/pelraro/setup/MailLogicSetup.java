/*
 * Provides the BonusManager service: the constructor passes that class as the key, and
 * createService returns a SharedPrefsBonusManager built on the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.bonus.SharedPrefsBonusManager;

public class MailLogicSetup extends ServiceSetup {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createMailLogic(application);
    }

    protected MailLogicSetup() {
        super(BonusManager.class);
    }

    public BonusManager createMailLogic(MailApplication application) {
        return new SharedPrefsBonusManager(application);
    }
}
