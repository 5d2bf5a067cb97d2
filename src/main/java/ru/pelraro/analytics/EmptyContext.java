package ru.pelraro.analytics;

/**
 * Name of {@link AnalyticsContext} at the login suggestion screen.
 */
public class EmptyContext extends AnalyticsContext {
}
