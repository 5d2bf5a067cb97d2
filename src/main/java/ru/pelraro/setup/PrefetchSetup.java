/*
 * Key and value are the same class: a PrefetcherManager built from the application on first
 * lookup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.prefetch.PrefetcherManager;

/**
 * Lazily registers the prefetcher manager.
 */
class PrefetchSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new PrefetcherManager(application);
    }

    protected PrefetchSetup() {
        super(PrefetcherManager.class);
    }
}
