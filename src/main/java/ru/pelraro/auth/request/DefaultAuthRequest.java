/*
 * SendAgentRequest for a login and password, with its fifth constructor argument always null.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.RequestConfig;

public class DefaultAuthRequest extends SendAgentRequest {

    public DefaultAuthRequest(Context context, RequestConfig hostProvider, String login, String password) {
        super(context, hostProvider, login, password, null);
    }
}
