/*
 * Collects the log filtering constraints into a set, and createDefault builds the standard one.
 * That set combines two e-mail masking regex rules, name-parameter rules in JSON and URL form, and
 * constraints supplied by the auth, web view, server API and token classes.
 */
package ru.pelraro.util.analytics.logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.auth.TokenEvents;
import ru.pelraro.auth.request.AuthCommandConstraints;
import ru.pelraro.auth.request.AuthRequestConstraints;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.HttpsAuthorizeLoginCommand;
import ru.pelraro.auth.webview.WebViewConstraints;
import ru.pelraro.serverapi.ServerApiConstraints;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats;

public class FilterConstraints {

    /**
     * A HashSet, so duplicates collapse according to Constraint's equals and hashCode, and
     * iteration order does not follow insertion order.
     */
    private final Set<Constraint> constraints = new HashSet<>();

    public void addConstraint(Constraint constraint) {
        constraints.add(constraint);
    }

    public void addConstraints(Collection<Constraint> constraints) {
        for (Constraint c : constraints) {
            addConstraint(c);
        }
    }

    /**
     * Returns the live internal set, not a copy, so callers can change this object's contents
     * through it.
     */
    public Collection<Constraint> getConstraints() {
        return constraints;
    }

    public static FilterConstraints createDefault() {
        FilterConstraints result = new FilterConstraints();
        // Masks e-mail local parts of four or more characters, including the URL-encoded forms %40
        // for '@' and %2D for '-'. Group 1 keeps the preceding delimiter, group 2 the first three
        // characters, group 5 the '@' and group 6 the domain. The rest of the local part becomes
        // "***", so a local part "abcdef" ends up as "abc***" followed by the '@' and the domain.
        result.addConstraint(Constraints.newRegexpConstraint("(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd]){3})([\\w\\-.]|%2[Dd])+(%40|@)([\\w\\-]+\\.[A-Za-z]+)", "$1$2***$5$6"));
        // Covers local parts of one to three characters, which the previous rule cannot match.
        // Group 2 keeps at most the first character, so "abc" becomes "a***" and "a" becomes
        // "***", each followed by the '@' and the domain.
        result.addConstraint(Constraints.newRegexpConstraint("(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd])?)([\\w\\-.]|%2[Dd]){1,2}(%40|@)([\\w\\-]+\\.[A-Za-z]+)", "$1$2***$5$6"));
        result.addConstraints(createNameConstraints());
        result.addConstraints(AuthRequestConstraints.getConstraints());
        result.addConstraint(HttpsAuthorizeLoginCommand.getConstraint());
        result.addConstraints(AuthorizeRequestCommand.getConstraints());
        result.addConstraint(AuthCommandConstraints.getConstraint());
        result.addConstraint(WebViewConstraints.getConstraint());
        result.addConstraint(ServerApiConstraints.getConstraint());
        result.addConstraint(TokenEvents.getConstraint());
        return result;
    }

    /**
     * Produces two constraints per name, one for the JSON format and one for the URL format, so
     * three names give six constraints.
     */
    private static List<Constraint> createNameConstraints() {
        List<String> configuredNames = Arrays.asList("name", "nick", "display_name");
        List<Constraint> result = new ArrayList<>();
        for (String name : configuredNames) {
            result.add(Constraints.newParamNamedConstraint(Formats.newJsonFormat(name)));
            result.add(Constraints.newParamNamedConstraint(Formats.newUrlFormat(name)));
        }
        return result;
    }
}
