/*
 * Supplies LazyServiceSetup with the SettingsSync key and a factory that builds SettingsSync on
 * the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SettingsSync;

/**
 * Lazily registers the periodic settings sync.
 */
class SyncServiceSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new SettingsSync(application);
    }

    protected SyncServiceSetup() {
        super(SettingsSync.class);
    }
}
