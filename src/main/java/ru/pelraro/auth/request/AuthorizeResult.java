/*
 * Authorization outcome that a visitor resolves as either a token result or a cookie result.
 */
package ru.pelraro.auth.request;

public interface AuthorizeResult {

    <T> T accept(Visitor<T> visitor);

    interface Visitor<T> {
        T visit(AuthorizeRequestCommand.TokenResult result);

        T visit(AuthorizeRequestCommand.CookieResult cookieResult);
    }
}
