/*
 * Gives ServiceSetup the RequestArbiter key and a new arbiter built on the application with a
 * fresh NamedExecutorFactory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.NamedExecutorFactory;
import ru.pelraro.arbiter.RequestArbiter;

/**
 * Registers the RequestArbiter, which runs every command on its named pools.
 */
class ArbiterSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createArbiter(application);
    }

    protected ArbiterSetup() {
        super(RequestArbiter.class);
    }

    /**
     * Public, so code outside setup can call it too; each call builds a separate arbiter.
     */
    public RequestArbiter createArbiter(MailApplication application) {
        return new RequestArbiter(application, new NamedExecutorFactory());
    }
}
