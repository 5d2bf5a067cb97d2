/*
 * Typed counterpart of ServiceSetup: the key and createService share T, so the compiler checks
 * that what is registered fits its key, and no cast is needed.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * Typed form of ServiceSetup: builds a service of type T at start-up and registers it under its
 * class.
 */
public abstract class ServiceSetupBase<T> implements SetUpStep {

    private final Class<T> mServiceClass;

    protected ServiceSetupBase(Class<T> serviceClass) {
        mServiceClass = serviceClass;
    }

    public abstract T createService(MailApplication application);

    @Override
    public void setUp(MailApplication application) {
        application.getLocator().register(mServiceClass, createService(application));
    }
}
