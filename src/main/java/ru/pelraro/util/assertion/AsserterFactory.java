/*
 * Chooses how assertions for a named subsystem are reported, based on the configured set of
 * enabled assertions. Enabled subsystems get a composite that forwards each report to the log,
 * HockeyApp upload and Crashlytics asserters, in that order. Other subsystems only log.
 */
package ru.pelraro.util.assertion;

import android.content.Context;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.utils.Locator;

public class AsserterFactory {

    public static Asserter create(Context context, String subSystemName) {
        ConfigurationProvider configurationProvider = Locator.from(context).locate(ConfigurationProvider.class);
        // The configuration is read on each create call, so the choice is fixed for each returned
        // asserter.
        if (configurationProvider.getConfiguration().getEnabledAssertions().contains(subSystemName)) {
            return new CompositeAsserter(new LogAsserter(),
                                         new HockeyappAsserter(context),
                                         new CrashlyticsAsserter());
        } else {
            return new LogAsserter();
        }
    }

    private static class CompositeAsserter implements Asserter {
        private final Asserter[] asserters;

        public CompositeAsserter(Asserter ... asserters) {
            this.asserters = asserters;
        }

        @Override
        public void report(String header, Throwable error, MessageLines relatedErrors) {
            // Calls run in array order; an exception from one asserter stops the later ones from
            // being called.
            for (Asserter asserter : asserters) {
                asserter.report(header, error, relatedErrors);
            }            
        }

        @Override
        public void report(String header, MessageLines relatedErrors) {
            for (Asserter asserter : asserters) {
                asserter.report(header, relatedErrors);
            }
        }
    }

}
