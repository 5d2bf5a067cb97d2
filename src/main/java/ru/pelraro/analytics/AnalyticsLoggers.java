/*
 * Looks up the analytics logger for a Context. The context itself is checked first and then its
 * application context, looking for an AnalyticsLoggerProvider. A shared no-op logger is returned
 * when neither provides one. The other static methods are aliases of getLogger.
 */
package ru.pelraro.analytics;

import android.content.Context;

public class AnalyticsLoggers {

    /**
     * One instance, shared by every caller whose context offers no provider.
     */
    private static AnalyticsLogger defaultLogger = new NoOpAnalyticsLogger();

    public static AnalyticsLogger getLogger(Context context) {
        if (context instanceof AnalyticsLoggerProvider) {
            return  ((AnalyticsLoggerProvider) context).getAnalyticsLogger();
        } else if (context.getApplicationContext() instanceof AnalyticsLoggerProvider) {
            return ((AnalyticsLoggerProvider) context.getApplicationContext()).getAnalyticsLogger();
        } else {
            return defaultLogger;
        }
    }

    public static AnalyticsLogger from(Context context) {
        return getLogger(context);
    }

    public static AnalyticsLogger analytics(Context context) {
        return getLogger(context);
    }

    public static AnalyticsLogger getAnalytics(Context context) {
        return getLogger(context);
    }

    public static AnalyticsLogger getInstance(Context context) {
        return getLogger(context);
    }
}
