/*
 * Only forwards the service class to ServiceSetupBase; it adds no state or behavior of its own.
 */
package ru.pelraro.setup;

/**
 * A typed service step of the mail app; registers like ServiceSetupBase.
 */
public abstract class MailAppServiceSetupBase<T> extends ServiceSetupBase<T> {

    protected MailAppServiceSetupBase(Class<T> serviceClass) {
        super(serviceClass);
    }
}
