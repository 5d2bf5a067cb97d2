/*
 * Registers a Locator.ServiceFactory under the given key; its create calls back into the
 * subclass's createService with the application passed to setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.Locator;

/**
 * Like ServiceSetup, but the service is built only when it is first looked up, so it may rely on
 * services that later steps register.
 */
public abstract class LazyServiceSetup implements SetUpStep {

    private final Class<?> mServiceClass;

    protected LazyServiceSetup(Class<?> serviceClass) {
        mServiceClass = serviceClass;
    }

    public abstract Object createService(MailApplication application);

    @SuppressWarnings("unchecked")
    @Override
    public void setUp(final MailApplication application) {
        // The cast to Class<Object> only satisfies registerLazy's generics; nothing checks that
        // createService returns an instance of mServiceClass.
        application.getLocator().registerLazy((Class<Object>) mServiceClass, new Locator.ServiceFactory<Object>() {
            @Override
            public Object create() {
                return createService(application);
            }
        });
    }
}
