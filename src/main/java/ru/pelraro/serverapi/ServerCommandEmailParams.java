/*
 * Request params built from a login and a timestamp, with the login also held in the GET param
 * field "email".
 */
package ru.pelraro.serverapi;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * Params of an api/v1 request: the account's login also goes with the url as "email".
 */
public class ServerCommandEmailParams extends BaseParams {

    @Param(method = HttpMethod.GET, name = "email")
    private final String email;

    public ServerCommandEmailParams(String login, Timestamp timestamp) {
        super(login, timestamp);
        email = login;
    }
}
