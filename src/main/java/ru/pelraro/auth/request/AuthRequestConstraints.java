/*
 * Lists the log-filter constraints for the secret parameters of login requests: Password as both a
 * form field and a JSON field, and sms_code, code and client_secret as form fields.
 */
package ru.pelraro.auth.request;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy.Constraint;
import ru.pelraro.util.log.Formats;

/**
 * Keeps the passwords and codes of the login requests out of the logs.
 */
public class AuthRequestConstraints {

    private AuthRequestConstraints() {
    }

    public static List<Constraint> getConstraints() {
        // Arrays.asList returns a fixed-size list, so adding to or removing from it throws
        // UnsupportedOperationException.
        return Arrays.asList(
                Constraints.newParamNamedConstraint(Formats.newUrlFormat("Password")),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat("Password")),
                Constraints.newParamNamedConstraint(Formats.newUrlFormat("sms_code")),
                Constraints.newParamNamedConstraint(Formats.newUrlFormat("code")),
                Constraints.newParamNamedConstraint(Formats.newUrlFormat("client_secret")));
    }
}
