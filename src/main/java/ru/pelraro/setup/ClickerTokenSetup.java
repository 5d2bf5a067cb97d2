/*
 * Hands ServiceSetup the ClickerTokenStore key and, as its value, a ClickerTokenManager built on
 * the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.navigation.ClickerTokenManager;
import ru.pelraro.logic.navigation.ClickerTokenStore;

class ClickerTokenSetup extends ServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createNavigator(application);
    }

    protected ClickerTokenSetup() {
        super(ClickerTokenStore.class);
    }

    /**
     * Returns a new ClickerTokenManager on each call; createService simply delegates here.
     */
    public ClickerTokenStore createNavigator(MailApplication application) {
        return new ClickerTokenManager(application);
    }
}
