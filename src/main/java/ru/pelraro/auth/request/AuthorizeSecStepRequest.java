/*
 * Authorization request that delegates its network work to a CgiAuthCommand built from the login,
 * the extra parameters and the request config.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import java.util.Map;

import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AuthorizeSecStepRequest", logLevel = Level.V)
public class AuthorizeSecStepRequest extends BaseAuthorizeRequest<CgiAuthCommand> {

    private static final Log LOG = Log.getLog(AuthorizeSecStepRequest.class);

    public AuthorizeSecStepRequest(
            Context context, String login, Map<String, String> params, RequestConfig requestConfig) {
        // The command is built inline in the super call, so the context goes both to the command
        // and to the base request.
        super(context, new CgiAuthCommand(context, login, params, requestConfig));
    }
}
