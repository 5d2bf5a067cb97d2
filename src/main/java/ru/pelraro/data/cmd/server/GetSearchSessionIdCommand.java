/*
 * Fetches a search session hash from the mail server with a GET request and wraps it in a
 * SearchSessionId. Params takes the login and server API from a MailboxContext and adds two fixed
 * query values. The custom status delegate reports every body as OK, so onPostExecuteRequest
 * always goes on to parseSessionId, which reads the "AbjsHash" field from the JSON body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;

@ParamNames(names = {"cgi-bin", "abjs"})
public class GetSearchSessionIdCommand extends GetServerRequest<GetSearchSessionIdCommand.Params, GetSearchSessionIdCommand.SearchSessionId> {

    // Apart from the login and server API passed to the base class, only the two static fields
    // below add parameters, and they are the same for every instance.
    public static class Params extends BaseParams {

        @Param(method = HttpMethod.GET, name = "nojs")
        private static final String NO_JS = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "now")
        private static final String NOW = "TIMESTAMP";

        public Params(MailboxContext mailboxAccount) {
            super(MailboxUtils.getLogin(mailboxAccount), MailboxUtils.toServerApi(mailboxAccount));
        }
    }

    public GetSearchSessionIdCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        // Builds a new delegate on every call rather than reusing one.
        return createDelegate();
    }

    @Override
    protected SearchSessionId onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseSessionId(response);
    }

    // Throws PostExecuteException when the body is not a JSON object or has no "AbjsHash" key; for
    // example {"AbjsHash":"x1"} yields a session whose hash is "x1".
    protected SearchSessionId parseSessionId(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject jsonObject = new JSONObject(response.getBodyAsString());
            String hash = jsonObject.getString("AbjsHash");
            return new SearchSessionId(hash);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException("bad json ?", e);
        }
    }

    protected StatusDelegate createDelegate() {
        return new StatusDelegate() {
            // Every response is treated as successful
            @Override
            protected String getResponseStatusImpl(String response) {
                return "OK";
            }
        };
    }

    // Immutable holder for the hash taken from the server reply.
    public static class SearchSessionId {
        private final String hash;

        public SearchSessionId(String hash) {
            this.hash = hash;
        }

        public String getHash() {
            return hash;
        }
    }
}
