/*
 * Posts the login to the auth host and turns the JSON answer into an AuthResponse. The host comes
 * from AuthorizeRequestCommand.createAuthHostProvider, and the class annotations carry the
 * parameter names and log settings that the network layer reads. Missing fields get defaults
 * instead of causing a failure: false for the flags, PASSWORD for the auth type and null for the
 * token.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the auth host how a login signs in, before the user gives a password. The server answers
 * {"status":"ok","account":bool,"auth_type":"password|sms|push","authorized":bool,"token":..}:
 * whether such a mailbox exists, how it confirms a login, and, for a login that the server lets in
 * at once by a code it has sent, a token.
 */
@ParamNames(names = {"cgi-bin", "auth_type"})
@LogConfig(logLevel = Level.V, logTag = "AuthTypeRequest")
public class AuthTypeRequest extends PostRequest<AuthTypeRequest.AuthRequestParams, AuthTypeRequest.AuthResponse> {

    public AuthTypeRequest(Context context, AuthRequestParams params) {
        super(context, params, AuthorizeRequestCommand.createAuthHostProvider(context));
    }

    public static class AuthRequestParams {
        /**
         * Sent as the POST form field "Login".
         */
        @Param(method = HttpMethod.POST, name = "Login")
        private final String mLogin;

        public AuthRequestParams(String login) {
            mLogin = login;
        }

        public String getLogin() {
            return mLogin;
        }
    }

    public static class AuthResponse {
        private final boolean mHasAccount;
        private final AuthType mAuthType;
        private final boolean mAuthorized;
        private final String mAuthToken;

        public AuthResponse(boolean hasAccount, AuthType authType, boolean authorized, String authToken) {
            mHasAccount = hasAccount;
            mAuthType = authType;
            mAuthorized = authorized;
            mAuthToken = authToken;
        }

        public boolean hasAccount() {
            return mHasAccount;
        }

        public AuthType getAuthType() {
            return mAuthType;
        }

        public boolean isAuthorized() {
            return mAuthorized;
        }

        /**
         * Separates an answer that carries a token from one that does not; an empty token counts
         * as none here, while getAuthToken returns it unchanged.
         */
        public boolean hasAuthToken() {
            return mAuthToken != null && !mAuthToken.isEmpty();
        }

        public String getAuthToken() {
            return mAuthToken;
        }
    }

    @NonNull
    @Override
    protected AuthResponse onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            // optString("token", null) keeps an absent token null, and an absent auth_type reaches
            // PASSWORD through the fallback in fromName.
            return new AuthResponse(json.optBoolean("account"), AuthType.fromName(json.optString("auth_type")),
                    json.optBoolean("authorized"), json.optString("token", null));
        } catch (JSONException e) {
            // Only a body that is not JSON fails here; the "status" field of the answer is not
            // read by this method.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
