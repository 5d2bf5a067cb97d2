/*
 * Requests an autogen token with a GET server call authorized as TORNADO_MPOP and turns the JSON
 * reply into a token and TTL pair. The request path comes from the ParamNames segments.
 * onPostExecuteRequest hands the response to parseResponse, and the AutogenResult that
 * parseResponse builds becomes the command's result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

@ParamNames(names = {"api", "v1", "clickerproxy", "autogen"})
public class AutogenTokenRequest extends GetServerRequest {

    public AutogenTokenRequest(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseResponse(response);
    }

    @NonNull
    protected AutogenResult parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The body must have the form {"body": {"autogen_token": ..., "ttl": ...}}. A
            // malformed body, a missing key or a wrong type raises JSONException, which is
            // rethrown as a PostExecuteException without the cause.
            JSONObject jsonObject = new JSONObject(response.getBodyAsString());
            JSONObject bodyResponse = jsonObject.getJSONObject("body");
            String token = bodyResponse.getString("autogen_token");
            long ttl = bodyResponse.getLong("ttl");
            return new AutogenResult(token, ttl);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException();
        }
    }

    // Immutable holder for the parsed reply. The ttl is stored exactly as received, with no unit
    // conversion.
    public static class AutogenResult {

        private final String token;
        private final long ttl;

        public AutogenResult(String token, long ttl) {
            this.token = token;
            this.ttl = ttl;
        }

        public long getTtl() {
            return ttl;
        }

        public String getToken() {
            return token;
        }


    }

}
