/*
 * Base of start-up steps that build one service: setUp asks the subclass for the instance and
 * registers it under the class given to the constructor.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * A step that builds one service at start-up and registers it in the application's Locator under
 * the key given to the constructor.
 */
public abstract class ServiceSetup implements SetUpStep {

    private final Class<?> mServiceClass;

    protected ServiceSetup(Class<?> serviceClass) {
        mServiceClass = serviceClass;
    }

    public abstract Object createService(MailApplication application);

    @SuppressWarnings("unchecked")
    @Override
    public void setUp(MailApplication application) {
        // The key is cast to Class<Object> so the untyped result fits register; its type is not
        // checked against the key here.
        application.getLocator().register((Class<Object>) mServiceClass, createService(application));
    }
}
