/*
 * Sends the GET under Tornado MPOP authorization and turns the reply's body object into a Response
 * holding a single flag. Any JSON fault in the reply fails the request instead of yielding a
 * default.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the account's meta-thread option from the server: GET api/v1/user, answered with
 * {"status": 200, "body": {..., "meta_threads": bool}}.
 */
@ParamNames(names = {"api", "v1", "user"})
@LogConfig(logLevel = Level.D, logTag = "ServerEmailCommand")
public class ServerEmailCommand extends GetServerRequest<ServerCommandEmailParams, ServerEmailCommand.Response> {

    public ServerEmailCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Response onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // getJSONObject throws when the body object is missing. optBoolean makes a missing
            // meta_threads read as false.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            return new Response(body.optBoolean("meta_threads"));
        } catch (JSONException e) {
            // Parse errors surface as a PostExecuteException for the request base to handle.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Holds whether the meta-thread option is on for the account.
    public static class Response {
        private final boolean enabled;

        public Response(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
