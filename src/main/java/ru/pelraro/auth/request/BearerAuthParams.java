/*
 * Base parameter holder that sends the given token as a Bearer value in the Authorization header.
 */
package ru.pelraro.auth.request;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

abstract class BearerAuthParams {
    @Param(method = HttpMethod.HEADER_SET, name = "Authorization")
    private final String mAuthorization;

    public BearerAuthParams(String token) {
        mAuthorization = "Bearer " + token;
    }
}
