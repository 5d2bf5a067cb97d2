/*
 * Builds a regular-expression log constraint that keeps the cookie name and replaces its value;
 * "Mpop=abc; path=/" becomes "Mpop=***; path=/" because the value ends at ';' or whitespace.
 */
package ru.pelraro.auth.request;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;

/**
 * The session cookie that the auth host sets on a login answer, kept out of the logs.
 */
public class HttpsAuthorizeLoginCommand {

    private HttpsAuthorizeLoginCommand() {
    }

    public static Constraint getConstraint() {
        return Constraints.newRegexpConstraint("(Mpop=)[^;\\s]+", "$1***");
    }
}
