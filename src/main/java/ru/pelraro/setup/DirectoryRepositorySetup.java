/*
 * Provides the AppFileStore service, keyed by the class given to the LazyServiceSetup constructor;
 * createService returns an AndroidDirectoryRepository built on the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.AndroidDirectoryRepository;
import ru.pelraro.util.AppFileStore;

public class DirectoryRepositorySetup extends LazyServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createDirectoryRepository(application);
    }

    protected DirectoryRepositorySetup() {
        super(AppFileStore.class);
    }

    public AppFileStore createDirectoryRepository(MailApplication application) {
        return new AndroidDirectoryRepository(application);
    }
}
