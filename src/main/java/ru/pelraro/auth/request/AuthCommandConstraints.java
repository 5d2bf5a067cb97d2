/*
 * Builds one log-filter constraint for the JSON field "token", which the secstep answer of
 * AuthorizeRequestCommand carries.
 */
package ru.pelraro.auth.request;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats;

/**
 * Keeps the token of a login's second step out of the logs.
 */
public class AuthCommandConstraints {

    private AuthCommandConstraints() {
    }

    public static Constraint getConstraint() {
        return Constraints.newParamNamedConstraint(Formats.newJsonFormat("token"));
    }
}
