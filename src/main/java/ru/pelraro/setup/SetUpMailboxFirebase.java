/*
 * Initialises Firebase for the application and then supplies a PerformanceMonitor built on the
 * ConfigurationProvider located through the Locator. Both happen inside createPerformanceMonitor,
 * while setUp only defers to the ServiceSetup base.
 */
package ru.pelraro.setup;

import com.google.firebase.FirebaseApp;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.utils.Locator;

public class SetUpMailboxFirebase extends ServiceSetup {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createPerformanceMonitor(application);
    }

    protected SetUpMailboxFirebase() {
        super(PerformanceMonitor.class);
    }

    public PerformanceMonitor createPerformanceMonitor(MailApplication application) {
        // Firebase is initialised before the monitor is constructed.
        FirebaseApp.initializeApp(application);
        ConfigurationProvider provider = Locator.from(application).locate(ConfigurationProvider.class);
        return new PerformanceMonitor(provider);
    }
}
