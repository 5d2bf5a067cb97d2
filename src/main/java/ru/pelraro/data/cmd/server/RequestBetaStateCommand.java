/*
 * Fetches the beta state with no session: both session hooks are empty and no params are passed.
 * The reply's body object is turned into a BetaState from its two fields. A missing or mistyped
 * field ends as a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.beta.BetaState;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks which build is the current beta and until when: GET api/v1/beta/state, with no session,
 * answered with {"status": 200, "body": {"build_version_number": int, "expired_date": seconds}};
 * the result is OK with the BetaState.
 */
@ParamNames(names = {"api", "v1", "beta", "state"})
@LogConfig(logLevel = Level.D, logTag = "RequestBetaStateCommand")
public class RequestBetaStateCommand extends GetServerRequest {

    public RequestBetaStateCommand(Context context) {
        // No params object, so the request carries nothing beyond its path.
        super(context, null);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        // no session: the beta state is the same for everybody
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // no session
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // Takes the reply's "body" object; JSONException is thrown if it is absent or not an
            // object.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // getInt and getLong throw when a key is missing or not numeric, so a partial body
            // never yields a BetaState.
            return new BetaState(body.getInt("build_version_number"), body.getLong("expired_date"));
        } catch (JSONException e) {
            // Wraps parse failures so that the base class reports them as a failed request.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
