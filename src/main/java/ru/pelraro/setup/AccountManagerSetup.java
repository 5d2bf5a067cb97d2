/*
 * Installs a new CachingAccountManagerWrapper, built on the application, as the application's
 * account manager wrapper; nothing goes into the locator.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.CachingAccountManagerWrapper;

/**
 * Hands the application its account manager wrapper, which caches the account data it reads.
 */
class AccountManagerSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        application.setAccountManagerWrapper(new CachingAccountManagerWrapper(application));
    }
}
