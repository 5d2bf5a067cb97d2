/*
 * Maps a day number to its position in a fixed list, answering -1 for days outside the window or
 * absent from the list. Example: days [3, 7, 14] with window 5..10 give 1 for day 7 and -1 for
 * days 3 and 14.
 */
package ru.pelraro.logic.plates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.SequenceIndexer;

/**
 * A fixed list of days, taken into account only between startDay and endDay inclusive. An endDay
 * below startDay leaves the window open at the top.
 */
public class PredefinedDaysSequence implements SequenceIndexer, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Integer> days;
    private final int startDay;
    private final int endDay;

    public PredefinedDaysSequence(Collection<Integer> days, int startDay, int endDay) {
        // A copy, so later changes to the caller's collection do not affect the sequence.
        this.days = new ArrayList<>(days);
        this.startDay = startDay;
        this.endDay = endDay;
    }

    private boolean inWindow(int day) {
        // With start 5 and end 0 the window is every day from 5 up.
        return day >= startDay && (endDay < startDay || day <= endDay);
    }

    @Override
    public int getIndexWithinSequence(int index) {
        // For a day listed twice, indexOf gives its first position.
        return inWindow(index) ? days.indexOf(index) : -1;
    }

    @Override
    public boolean isDayWithinSequence(int index) {
        return getIndexWithinSequence(index) >= 0;
    }
}
