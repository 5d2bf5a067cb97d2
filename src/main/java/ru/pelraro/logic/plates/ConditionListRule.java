/*
 * Adds nothing to ConditionRule. It gives the same behaviour under a separate type.
 */
package ru.pelraro.logic.plates;

import java.util.List;

import ru.pelraro.logic.markdown.Condition;

/**
 * A show rule made of variable conditions, all of which must hold.
 */
public class ConditionListRule extends ConditionRule {

    public ConditionListRule(List<Condition> conditions) {
        super(conditions);
    }
}
