/*
 * Supplies a new EventFactoryImpl, which needs no context, through the ServiceSetup base
 * constructed with the EventFactory interface. setUp only passes through to the base.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.EventFactoryImpl;

public class SetUpEventLogger extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createEventFactory(application);
    }

    protected SetUpEventLogger() {
        super(EventFactory.class);
    }

    public EventFactory createEventFactory(MailApplication application) {
        return new EventFactoryImpl();
    }

}
