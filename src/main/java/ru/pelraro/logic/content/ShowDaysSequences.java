/*
 * create wraps a collection of days and start and end days in a PredefinedDaysSequence. The class
 * also holds a shared empty sequence that contains no day and reports -1 as the index for any
 * input.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.logic.plates.PredefinedDaysSequence;

public final class ShowDaysSequences {

    private static final SequenceIndexer EMPTY_SEQUENCE = new EmptySequence();

    public static SequenceIndexer create(final Collection<Integer> days, final int startDay, final int endDay) {
        return new PredefinedDaysSequence(days, startDay, endDay);
    }

    /**
     * Serializable so it can sit in serialized state like other sequences; isEmpty is always true.
     */
    private static class EmptySequence implements Serializable, SequenceIndexer {

        @Override
        public boolean isDayWithinSequence(int day) {
            return false;
        }

        @Override
        public int getIndexWithinSequence(int from) {
            return -1;
        }

        public boolean isEmpty() {
            return true;
        }
    }
}
