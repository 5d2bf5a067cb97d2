/*
 * Lookups by AppwallController get an AppwallManager, which is built from the application only
 * when first requested.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.appwall.AppwallController;
import ru.pelraro.logic.appwall.AppwallManager;

/**
 * Lazily registers the app wall controller.
 */
class LogicSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new AppwallManager(application);
    }

    protected LogicSetup() {
        super(AppwallController.class);
    }
}
