/*
 * A holder that cannot be instantiated and gives out one log-filter constraint, built from a URL
 * format keyed on the parameter named token.
 */
package ru.pelraro.auth.webview;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats;

/**
 * Keeps the token that a second-step page gives in its address out of the logs.
 */
public class WebViewConstraints {

    private WebViewConstraints() {
    }

    public static Constraint getConstraint() {
        // A new constraint is built on every call, not cached.
        return Constraints.newParamNamedConstraint(Formats.newUrlFormat("token"));
    }
}
