/*
 * Receives plate lifecycle events such as launches, impressions, postponing, abandoning and
 * actions.
 */
package ru.pelraro.ui.presentation;

public interface EventsAcceptor {
    enum Event {
        LAUNCH,
        CALENDAR_DAY,
        USAGE_DAY,
        IMPRESSION,
        ABANDONED,
        POSTPONED,
        ACTION
    }

    void onEvent(Event event);
}
