/*
 * A plate condition backed by a PlateCounter. Events of the configured kind increase the counter,
 * and the rule holds while the count stays in range. For day events, the last counted day is kept
 * in PlateStorage under a single key. The clock is passed in so that day changes can be
 * controlled.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeUtils;

/**
 * Satisfied while the counter of one event lies within [min, max]. Day events are counted once per
 * day: USAGE_DAY once for each day with an event, CALENDAR_DAY once for each day passed.
 */
public class CounterRule implements PlateCondition {

    private static final String KEY_LAST_DAY = "last_day";

    private final int min;
    private final int max;
    private final EventsAcceptor.Event event;
    private final PlateCounter counter;
    private final TimeUtils.Clock clock;
    private final PlateStorage storage;

    public CounterRule(int min, int max, EventsAcceptor.Event event, PlateCounter counter, PlateStorage storage) {
        this(min, max, event, counter, new TimeUtils.Clock(), storage);
    }

    public CounterRule(int min, int max, EventsAcceptor.Event event, PlateCounter counter, TimeUtils.Clock clock,
                       PlateStorage storage) {
        this.min = min;
        this.max = max;
        this.event = event;
        this.counter = counter;
        this.clock = clock;
        this.storage = storage;
    }

    public EventsAcceptor.Event getEvent() {
        return event;
    }

    public PlateCounter getPeriod() {
        return counter;
    }

    @Override
    public boolean isSatisfied(Context context) {
        int count = counter.getCount();
        // Both bounds are inclusive. Example: min 2 and max 5 hold for counts 2 through 5.
        return count >= min && count <= max;
    }

    @Override
    public void onEvent(EventsAcceptor.Event incoming) {
        if (incoming != event) {
            return;
        }
        if (event == EventsAcceptor.Event.USAGE_DAY || event == EventsAcceptor.Event.CALENDAR_DAY) {
            // The day is the clock's milliseconds in whole days, so every time within one 86400000
            // ms span counts as the same day.
            long today = TimeUnit.MILLISECONDS.toDays(clock.currentTime());
            long lastDay = storage.getLong(KEY_LAST_DAY, -1);
            if (lastDay == today) {
                return;
            }
            // Example: a CALENDAR_DAY last counted on day 100 and seen again on day 103 adds 3.
            // The first event ever (lastDay -1) and any USAGE_DAY event add 1. A clock that went
            // backwards gives a negative count, so nothing is added, but the day is still stored.
            long times = event == EventsAcceptor.Event.CALENDAR_DAY && lastDay >= 0 ? today - lastDay : 1;
            storage.putLong(KEY_LAST_DAY, today);
            for (long i = 0; i < times; i++) {
                counter.increment();
            }
        } else {
            counter.increment();
        }
    }
}
