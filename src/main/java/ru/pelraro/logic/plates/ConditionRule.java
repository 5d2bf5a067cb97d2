/*
 * A plate condition that hands its condition list to a new ConditionChecker on every check. It
 * ignores events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.List;

import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.ConditionChecker;
import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied when every condition on the markdown variables holds.
 */
public class ConditionRule implements PlateCondition {

    private final List<Condition> conditions;

    public ConditionRule(List<Condition> conditions) {
        // The list is stored as given, and getConditions returns that same list.
        this.conditions = conditions;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return new ConditionChecker(conditions).check(context);
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
