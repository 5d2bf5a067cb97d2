/*
 * RequestArbiter.getInstance is called only when SegueFinder is first looked up, so the arbiter is
 * fetched then, not while this step runs.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.SegueFinderImpl;

/**
 * Lazily registers the segue finder that resolves deep links, running its commands on the
 * arbiter.
 */
class NavigationSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new SegueFinderImpl(application, RequestArbiter.getInstance(application));
    }

    protected NavigationSetup() {
        super(SegueFinder.class);
    }
}
