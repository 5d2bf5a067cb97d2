/*
 * Registers a fresh DefaultService in the application's Locator under its own class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.DefaultService;
import ru.pelraro.utils.Locator;

public class DefaultServiceRegistration implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        Locator.from(application).register(DefaultService.class, new DefaultService());
    }
}
