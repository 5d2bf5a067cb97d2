/*
 * The key is the interface, but the factory always builds SyncCommandBuilderImpl; building another
 * class here breaks any cast of the located builder to that implementation.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.logic.sync.SyncCommandBuilderImpl;

/**
 * Lazily registers the sync command builder; the data manager set-up casts it to
 * SyncCommandBuilderImpl.
 */
class SyncSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new SyncCommandBuilderImpl(application);
    }

    protected SyncSetup() {
        super(SyncCommandBuilder.class);
    }
}
