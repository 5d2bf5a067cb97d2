/*
 * Lookups by ConfigProvider get a PlateFactory, constructed from the application at the first such
 * lookup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigProvider;
import ru.pelraro.logic.plates.PlateFactory;

/**
 * Lazily registers the plate factory as the ConfigProvider the plates read.
 */
class PlatesSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new PlateFactory(application);
    }

    protected PlatesSetup() {
        super(ConfigProvider.class);
    }
}
