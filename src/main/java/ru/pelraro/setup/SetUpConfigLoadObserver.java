/*
 * Supplies a ConfigLoadObserver built on the application context to the LazyServiceSetup base,
 * which is constructed with ConfigLoadObserver.class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.ConfigLoadObserver;

public class SetUpConfigLoadObserver extends LazyServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createConfigLoadObserver(application);
    }

    SetUpConfigLoadObserver() {
        super(ConfigLoadObserver.class);
    }

    public ConfigLoadObserver createConfigLoadObserver(MailApplication application) {
        return new ConfigLoadObserver(application.getApplicationContext());
    }
}
