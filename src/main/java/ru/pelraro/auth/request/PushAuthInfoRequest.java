/*
 * Posts a login to the auth host and turns the JSON answer into a Result of three read-only
 * fields. The host comes from AuthorizeRequestCommand.createAuthHostProvider, the same place the
 * other auth requests take it from. The login travels in the params type that it inherits from
 * AuthTypeRequest. The status field of the answer is not read here.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the auth host how a logged-in account confirms its logins. The server answers
 * {"status":"ok","sent":bool,"confirmed":bool,"auth_type":"password|sms|push"}.
 */
@ParamNames(names = {"cgi-bin", "push_auth_info"})
@LogConfig(logLevel = Level.V, logTag = "PushAuthInfoRequest")
public class PushAuthInfoRequest extends PostRequest<PushAuthInfoRequest.AuthRequestParams, PushAuthInfoRequest.Result> {

    public PushAuthInfoRequest(Context context, AuthRequestParams params) {
        // No RequestConfig is passed in: every instance uses the auth host built from the given
        // context.
        super(context, params, AuthorizeRequestCommand.createAuthHostProvider(context));
    }

    public static class AuthRequestParams extends AuthTypeRequest.AuthRequestParams {
        public AuthRequestParams(String login) {
            super(login);
        }
    }

    public static class Result {
        private final boolean mSent;
        private final boolean mConfirmed;
        private final AuthType mAuthType;

        public Result(boolean sent, boolean confirmed, AuthType authType) {
            mSent = sent;
            mConfirmed = confirmed;
            mAuthType = authType;
        }

        public boolean isSent() {
            return mSent;
        }

        public boolean isConfirmed() {
            return mConfirmed;
        }

        public AuthType getAuthType() {
            return mAuthType;
        }
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            // optBoolean and optString never throw on a missing key. An absent "sent" or
            // "confirmed" reads as false, and an absent "auth_type" reads as an empty string that
            // AuthType.fromName gets as it is. Only a body that is not a JSON object reaches the
            // catch.
            return new Result(json.optBoolean("sent"), json.optBoolean("confirmed"), AuthType.fromName(json.optString("auth_type")));
        } catch (JSONException e) {
            // The JSON failure is wrapped in the one checked exception that onPostExecuteRequest
            // may throw.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
