/*
 * Contract for reporting an analytic event together with its context-aware source and an action
 * key.
 */
package ru.pelraro.ui.fragments.mailbox;

public interface AnalyticsTracker {
    void track(AnalyticEventId action, ContextAware contextAware, String actionKeyArg);
}
