/*
 * Base logger whose logEventDetails ignores every call; subclasses supply the remaining methods.
 */
package ru.pelraro.analytics;

import java.util.Map;

public abstract class AbstractAnalyticsLogger implements AnalyticsLogger {
    @Override
    public void logEventDetails(String messageName, Map<String, String> messageParams) {
        //do nothing
    }
}
