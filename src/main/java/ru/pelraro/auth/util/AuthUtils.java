/*
 * Static helpers over login strings. The private constructor keeps the class from being
 * instantiated.
 */
package ru.pelraro.auth.util;

import android.text.TextUtils;

import ru.pelraro.auth.Authenticator;

/**
 * Login string helpers.
 */
public class AuthUtils {

    private AuthUtils() {
    }

    /**
     * The part after the last "@", or an empty string when there is none.
     */
    public static String getDomain(String login) {
        String domain = extractDomain(login);
        return domain == null ? "" : domain;
    }

    /**
     * The lower-cased part after the last "@", or null when there is none.
     */
    public static String extractDomain(String login) {
        if (TextUtils.isEmpty(login)) {
            return null;
        }
        int at = login.lastIndexOf('@');
        // Only the text after the last @ counts, so a login with two @ signs keeps just what
        // follows the second one. A trailing @ gives null, as no @ at all does, and getDomain
        // turns both into "".
        return at < 0 || at == login.length() - 1 ? null : login.substring(at + 1).toLowerCase();
    }

    public static boolean isValidLogin(String login) {
        // The rule itself lives in Authenticator.EmailValidator.
        return Authenticator.EmailValidator.isValid(login);
    }
}
