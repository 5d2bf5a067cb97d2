/*
 * Binds MailboxComponentsFactory to a MailboxComponentsFactoryImpl built from the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.MailboxComponentsFactoryImpl;

/**
 * Lazily registers the factory of the file picker's components. Lazy, because the factory locates
 * the event factory, which a later step registers.
 */
class FilePickerSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        // Called from the locator's lazy factory, so an exception thrown while building shows up
        // at the first lookup, not during start-up.
        return new MailboxComponentsFactoryImpl(application);
    }

    protected FilePickerSetup() {
        super(MailboxComponentsFactory.class);
    }
}
