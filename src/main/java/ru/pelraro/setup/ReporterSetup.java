/*
 * Provides a DefaultAppReporter keyed by its own class; unlike the other ServiceSetup subclasses
 * here, its constructor is public.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class ReporterSetup extends ServiceSetup {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createReporter(application);
    }

    public ReporterSetup() {
        super(DefaultAppReporter.class);
    }

    public DefaultAppReporter createReporter(MailApplication application) {
        return new DefaultAppReporter(application);
    }
}
