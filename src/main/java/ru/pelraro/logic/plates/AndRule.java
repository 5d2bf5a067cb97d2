/*
 * Combines plate conditions with logical AND. Checking stops at the first rule that is not
 * satisfied, but every rule still receives every event.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied when all rules are; events go to every rule.
 */
public class AndRule implements PlateCondition {

    private final List<PlateCondition> rules;

    public AndRule(PlateCondition... rules) {
        // With no rules the result is always satisfied. Arrays.asList wraps the varargs array in a
        // list of fixed size.
        this.rules = Arrays.asList(rules);
    }

    @Override
    public boolean isSatisfied(Context context) {
        for (PlateCondition rule : rules) {
            if (!rule.isSatisfied(context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        for (PlateCondition rule : rules) {
            rule.onEvent(event);
        }
    }
}
