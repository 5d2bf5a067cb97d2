/*
 * Supplies one log-filter constraint, keyed on the JSON field name "security_token", for callers
 * to add to their filtering strategy.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats;

/**
 * The security token pairs of sent, moved and bounced messages (see TokenPairs), kept out of the
 * logs.
 */
public class TokenEvents {

    private TokenEvents() {
    }

    public static Constraint getConstraint() {
        return Constraints.newParamNamedConstraint(Formats.newJsonFormat("security_token"));
    }
}
