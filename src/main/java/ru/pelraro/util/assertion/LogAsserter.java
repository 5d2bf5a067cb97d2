/*
 * Writes failed assertions to the app log under the "APP" category.
 */
package ru.pelraro.util.assertion;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "APP", logTag = "LogAsserter")
public class LogAsserter implements Asserter {

    private static final Log log = Log.getLog(LogAsserter.class);
    
    @Override
    public void report(String header, Throwable error, MessageLines relatedErrors) {
        // Only the header and error are logged; the related lines are never iterated.
        log.e("Assertion failed: " + header, error);
    }

    @Override
    public void report(String header, MessageLines relatedErrors) {
        log.e("Assertion failed: " + header);
    }
}
