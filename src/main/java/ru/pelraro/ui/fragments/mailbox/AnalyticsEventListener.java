/*
 * Tracks analytics events by event id and message id: checks whether one happened, resets that
 * state, and reports it with its ContextAware owner; Serializable so implementations can be
 * serialized.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

public interface AnalyticsEventListener extends Serializable {
    boolean isEventHappened(AnalyticEventId eventId, String messageId);

    void resetAnalyticsEventState(AnalyticEventId eventId, String messageId);

    void onAnalyticsEvent(AnalyticEventId eventId, ContextAware analyticsOwner, String messageId);
}
