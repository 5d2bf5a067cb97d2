/*
 * Forwards assertion reports to Crashlytics as log lines, plus the error as a logged exception
 * when one is given.
 */
package ru.pelraro.util.assertion;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsAsserter implements Asserter {

    @Override
    public void report(String header, Throwable error, MessageLines relatedErrors) {
        // The report is dropped silently unless Fabric is initialized and a Crashlytics instance
        // exists.
        if (Fabric.isInitialized()) {
            if (Crashlytics.getInstance() != null) {
                // The header and each related line are logged before the exception so that they
                // accompany it.
                Crashlytics.log(header);
                for (String msg : relatedErrors) {
                    Crashlytics.log(msg);
                }
                Crashlytics.logException(error);
            }
        }
    }

    @Override
    public void report(String header, MessageLines relatedErrors) {
        if (Fabric.isInitialized()) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.log(header);
                for (String msg : relatedErrors) {
                    Crashlytics.log(msg);
                }
            }
        }
    }
}
