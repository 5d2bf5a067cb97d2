/*
 * Builds a regex log constraint that keeps each session key of a mail API request and masks only
 * its value.
 */
package ru.pelraro.serverapi;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;

/**
 * Keeps the sessions that the mail API requests carry out of the logs: the "token" and
 * "access_token" url params and the session cookie.
 */
public class ServerApiConstraints {

    private ServerApiConstraints() {
    }

    public static FilteringStrategy.Constraint getConstraint() {
        // Group 1 keeps the key and "=", so "token=xyz&b=2" becomes "token=" plus
        // DEFAULT_REPLACEMENT plus "&b=2".
        return Constraints.newRegexpConstraint("((?:access_token|token|" + ServerCommand.SESSION_COOKIE + ")=)[^&;\\s\"]+",
                "$1" + Constraints.DEFAULT_REPLACEMENT);
    }
}
