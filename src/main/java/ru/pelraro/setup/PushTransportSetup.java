/*
 * Leaves building the PushMessagesTransport to the static AppConfig.pushFactory, so the transport
 * kind depends only on that field at the time createService runs.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.mailapp.AppConfig;

/**
 * Registers the push transport of the push service that AppConfig names.
 */
class PushTransportSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return AppConfig.pushFactory.createTransport(application);
    }

    protected PushTransportSetup() {
        super(PushMessagesTransport.class);
    }
}
