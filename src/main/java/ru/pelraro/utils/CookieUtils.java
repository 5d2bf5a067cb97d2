/*
 * Reads only the first name=value pair of one header value; attributes after the first ";" are
 * ignored.
 */
package ru.pelraro.utils;

/**
 * Reads cookies from Set-Cookie header values.
 */
public class CookieUtils {

    private CookieUtils() {
    }

    /**
     * The value of the named cookie in a "name=value; Path=/; ..." header, or null if the header
     * sets another cookie.
     */
    public static String getCookieValue(String cookie, String name) {
        if (cookie == null || name == null) {
            return null;
        }
        int end = cookie.indexOf(';');
        String pair = (end < 0 ? cookie : cookie.substring(0, end)).trim();
        int eq = pair.indexOf('=');
        // A pair without "=", or with another name, gives null; names are trimmed and compared
        // case-sensitively, e.g. "sid = x; Path=/" asked for sid gives "x".
        if (eq < 0 || !pair.substring(0, eq).trim().equals(name)) {
            return null;
        }
        return pair.substring(eq + 1).trim();
    }
}
