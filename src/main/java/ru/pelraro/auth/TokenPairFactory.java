/*
 * Static, stateless helpers that build strings from tokens; nothing here parses them back.
 */
package ru.pelraro.auth;

/**
 * Names and values built from tokens: the account manager's token type of an OAuth2 client, the
 * stored form of a token pair, and the session cookie of a request.
 */
public class TokenPairFactory {

    private static final String SESSION_COOKIE = "Mpop";
    private static final char PAIR_SEPARATOR = ':';

    private TokenPairFactory() {
    }

    /**
     * A pair as one auth token: the token, then the other one.
     */
    public static String create(String token, String another) {
        // For example ("a", "b") gives "a:b"; a null argument becomes the text "null" through
        // string concatenation.
        return token + PAIR_SEPARATOR + another;
    }

    /**
     * The token type under which the account manager keeps a token of the client: the own mail
     * client's types as they are, another client's with its name after them.
     */
    public static String createToken(O2AuthApp app, String tokenType) {
        // Locale.US keeps the lower-casing the same whatever the device locale is; if app.name()
        // were "EXTRA" and tokenType "t", the result would be "t.extra".
        return app == O2AuthApp.MAIL ? tokenType : tokenType + "." + app.name().toLowerCase(java.util.Locale.US);
    }

    /**
     * The Cookie header value of the session token, for requests to the cookie domain given.
     */
    public static String createCookie(String token, String cookieDomain) {
        // For example the token "t" gives "Mpop=t".
        return SESSION_COOKIE + "=" + token;
    }

    public static String buildCookie(String token, String cookieDomain) {
        // Gives the same value as createCookie.
        return createCookie(token, cookieDomain);
    }
}
