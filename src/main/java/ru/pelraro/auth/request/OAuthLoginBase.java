/*
 * Base of the requests to an OAuth2 token endpoint; it replaces AuthorizeRequestCommand's reading
 * of a "status" field with checks on the HTTP code. Params hold the client id and grant type that
 * every grant sends, and subclasses add the fields of their own grant. The login passed in is kept
 * only as the fallback text of an invalid-login status when the endpoint rejects a grant.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;

/**
 * A request to an OAuth2 token endpoint: the answer is the standard token response
 * ({"access_token", "refresh_token", ...}, or {"error"} with HTTP 400/401), read as a TokenResult.
 */
public abstract class OAuthLoginBase<P extends OAuthLoginBase.Params> extends AuthorizeRequestCommand<P> {

    private final String mLogin;

    protected OAuthLoginBase(Context context, RequestConfig requestConfig, P params, String login) {
        super(context, params, requestConfig);
        mLogin = login;
    }

    public enum GrantType {
        AUTH_CODE("authorization_code"),
        REFRESH_TOKEN("refresh_token"),
        PASSWORD("password");

        private final String mValue;

        GrantType(String value) {
            mValue = value;
        }

        /**
         * Gives the wire value of grant_type, for example "refresh_token" for REFRESH_TOKEN;
         * Params store that string instead of the constant.
         */
        @Override
        public String toString() {
            return mValue;
        }
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.POST, name = "grant_type")
        private final String mGrantType;

        public Params(String clientId, GrantType grantType) {
            mClientId = clientId;
            mGrantType = grantType.toString();
        }

        public String getClientId() {
            return mClientId;
        }
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.HttpResponse response) {
        int code = response.getStatusCode();
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            // Success needs both HTTP 200 and an access_token; a 200 without one falls through to
            // ERROR_WITH_STATUS_CODE(200).
            if (code == HttpURLConnection.HTTP_OK && json.has("access_token")) {
                // Unlike getAuthResult, this reads no email, and refresh_token may be null.
                return new CommandStatus.OK<>(new TokenResult(json.getString("access_token"),
                        json.optString("refresh_token", null)));
            }
            if (code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 400 or 401 becomes an invalid login that carries the body's "error" field, or
                // the login when the body has none.
                return new AuthCommandStatus.ERROR_INVALID_LOGIN(json.optString("error", mLogin));
            }
        } catch (JSONException e) {
            // A body that is not JSON fails whatever its HTTP code is, even 200.
            return new CommandStatus.ERROR<>(e);
        }
        // Any other code, for example a 500 with a JSON body, keeps only the code.
        return new CommandStatus.ERROR_WITH_STATUS_CODE(code);
    }
}
