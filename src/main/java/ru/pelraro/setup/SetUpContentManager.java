/*
 * Supplies a DistributorStorage to the ServiceSetup base, keyed by DistributorStorage.class.
 * Unlike several sibling steps, it passes the MailApplication itself rather than
 * getApplicationContext().
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.DistributorStorage;

public class SetUpContentManager extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createDistributorStorage(application);
    }

    protected SetUpContentManager() {
        super(DistributorStorage.class);
    }

    public DistributorStorage createDistributorStorage(MailApplication application) {
        return new DistributorStorage(application);
    }
}
