/*
 * SendAgentRequest variant that only sets its own log tag. Its constructor passes every argument
 * to the parent unchanged.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "YandexOauth2SendAgentRequest", logLevel = Level.V)
public class YandexOauth2SendAgentRequest extends SendAgentRequest {

    public YandexOauth2SendAgentRequest(Context context, RequestConfig requestConfig, String login, String password, String deviceId) {
        super(context, requestConfig, login, password, deviceId);
    }
}
