/*
 * Condition that passes while the current day from ContextUtils falls inside the given sequence.
 * The check is recomputed on each call, events are ignored, and getSequence exposes the indexer to
 * callers.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.logic.content.SequenceIndexer;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.ContextUtils;

public class SequencePlateCondition implements PlateCondition {

    private final SequenceIndexer sequence;

    public SequencePlateCondition(SequenceIndexer sequence) {
        this.sequence = sequence;
    }

    public SequenceIndexer getSequence() {
        return sequence;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return sequence.isDayWithinSequence(ContextUtils.getCurrentDay(context));
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
