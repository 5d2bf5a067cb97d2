/*
 * Hands out the AnalyticsLogger that the implementing context owns.
 */
package ru.pelraro.analytics;

/**
 * A context (usually the application) that owns the analytics logger for the app.
 */
public interface AnalyticsLoggerProvider {

    AnalyticsLogger getAnalyticsLogger();
}
