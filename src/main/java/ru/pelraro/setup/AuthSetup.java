/*
 * Initializes AuthManager with an AuthStrategyFacade over DefaultAuthTypeFactory and an
 * AuthSettingsProvider on the application context. It runs on the calling thread, unlike the
 * AsyncSetupStep subclasses.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AuthManager;
import ru.pelraro.auth.AuthStrategyFacade;
import ru.pelraro.logic.auth.DefaultAuthTypeFactory;
import ru.pelraro.logic.content.AuthSettingsProvider;

class AuthSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        AuthStrategyFacade authStrategyFacade = new AuthStrategyFacade(new DefaultAuthTypeFactory());
        AuthManager.init(authStrategyFacade, new AuthSettingsProvider(application.getApplicationContext()));
    }
}
