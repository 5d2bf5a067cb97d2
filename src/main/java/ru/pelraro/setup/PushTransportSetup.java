package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.stub.StubbedPushMessagesTransport;

/**
 * Registers the push transport. No push service is available, so the stubbed transport is used.
 */
class PushTransportSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new StubbedPushMessagesTransport(application);
    }

    protected PushTransportSetup() {
        super(PushMessagesTransport.class);
    }
}
