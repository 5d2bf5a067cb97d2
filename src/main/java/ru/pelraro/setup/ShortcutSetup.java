/*
 * Gives LazyServiceSetup the ShortcutUpdater key and a factory that builds one on the application;
 * when the factory runs is up to LazyServiceSetup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.ShortcutUpdater;

/**
 * Lazily registers the launcher shortcut updater.
 */
class ShortcutSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new ShortcutUpdater(application);
    }

    protected ShortcutSetup() {
        super(ShortcutUpdater.class);
    }
}
