/*
 * Base for every login request to the auth host: subclasses supply the parameters, and
 * processResponse reads the JSON body of any answer into a CommandStatus. An "ok" answer goes on
 * through onPostExecuteRequest to getAuthResult, which builds a TokenResult or a CookieResult.
 * Other statuses become the AuthCommandStatus that the body names, and the oauth_required statuses
 * also carry the login from Params. The result types share an email field and are told apart by
 * the AuthorizeResult visitor.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;
import com.my.mail.R;

import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A POST to the auth host that logs a user in. The server answers with a JSON object whose
 * "status" says what happened:
 * "ok" with "access_token" and "refresh_token" (a token pair) or with "session" (the session
 * cookie, and "password" when the server made the account's password); "fail" for wrong
 * credentials; "secstep" with "token" and "hint" when a one-time code is
 * needed as the second step; "oauth_required" with "provider" (yandex, yahoo, outlook) when the
 * mailbox logs in through its provider; "mrim_disabled"; anything else is an error.
 */
@LogConfig(logLevel = Level.V, logTag = "AuthorizeRequestCommand")
public abstract class AuthorizeRequestCommand<P> extends PostRequest<P, Object> {

    private static final Log LOG = Log.getLog(AuthorizeRequestCommand.class);

    protected AuthorizeRequestCommand(Context context, P params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    protected AuthorizeRequestCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * The auth host of the app's own service (the "auth" host preferences, else the default-host
     * resources).
     */
    public static RequestConfig createAuthHostProvider(Context context) {
        // Scheme and host come from the "auth" preferences, with R.string.auth_default_scheme and
        // R.string.auth_default_host as defaults; AuthTypeRequest and O2AuthStrategy use this same
        // builder.
        return new PreferenceHostProvider(context, "auth", R.string.auth_default_scheme, R.string.auth_default_host,
                null, new DefaultRequestOptions(true, false, false));
    }

    /**
     * The tokens and the session of the answers, kept out of the logs.
     */
    public static List<FilteringStrategy.Constraint> getConstraints() {
        // Each constraint masks one JSON field of the answer; "password" is the server-made
        // password that CookieResult carries.
        return Arrays.asList(
                Constraints.newParamNamedConstraint(Formats.newJsonFormat("access_token")),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat("refresh_token")),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat("session")),
                Constraints.newParamNamedConstraint(Formats.newJsonFormat("password")));
    }

    public static class Params {

        /**
         * Sent as the POST form field "Login"; processResponse reads it back for the
         * oauth_required statuses.
         */
        @Param(method = HttpMethod.POST, name = "Login")
        private final String mLogin;

        public Params(String login) {
            mLogin = login;
        }

        public String getLogin() {
            return mLogin;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Two Params are equal when their logins are, with null equal to null; hashCode must
            // stay consistent with this, so a null login hashes to 0.
            return mLogin != null ? mLogin.equals(params.mLogin) : params.mLogin == null;
        }

        @Override
        public int hashCode() {
            return mLogin != null ? mLogin.hashCode() : 0;
        }
    }

    /**
     * The server's status is read here, so every answer, whatever its HTTP code, becomes the
     * status its body names.
     */
    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.HttpResponse response) {
        String body = response.getBodyAsString();
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            LOG.e("Auth response is not JSON, HTTP " + response.getStatusCode());
            // A body that is not JSON is judged by its HTTP code alone: a 403 or 401 becomes an
            // invalid login, while a 500 HTML page, for example, becomes
            // ERROR_WITH_STATUS_CODE(500).
            return response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN
                    || response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                    ? new AuthCommandStatus.ERROR_INVALID_LOGIN()
                    : new CommandStatus.ERROR_WITH_STATUS_CODE(response.getStatusCode());
        }
        // optString never returns null, which the switch below needs, because switching on a null
        // String throws; an absent status falls to the default branch.
        String status = json.optString("status");
        // Only commands whose params are of type Params have a login; for others, such as
        // BaseOAuthLoginRequest.Params, the provider statuses carry null.
        String login = getParams() instanceof Params ? ((Params) getParams()).getLogin() : null;
        switch (status) {
            case "ok":
                try {
                    // getAuthResult parses the body a second time; a failure there becomes an
                    // ERROR status instead of an exception.
                    return new CommandStatus.OK<>(onPostExecuteRequest(response));
                } catch (NetworkCommand.PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            case "fail":
                // Carries the server's error text, or null when the answer has none.
                return new AuthCommandStatus.ERROR_INVALID_LOGIN(json.optString("error", null));
            case "secstep":
                // The token and the hint may each be null when the answer leaves them out.
                return new AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED(
                        new AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED.SecondStepData(
                                json.optString("token", null), json.optString("hint", null)));
            case "oauth_required":
                String provider = json.optString("provider");
                if ("yandex".equals(provider)) {
                    return new AuthCommandStatus.OAUTH_YANDEX_REQUIRED(login);
                } else if ("yahoo".equals(provider)) {
                    return new AuthCommandStatus.OAUTH_YAHOO_REQUIRED(login);
                } else if ("outlook".equals(provider)) {
                    return new AuthCommandStatus.OAUTH_OUTLOOK_REQUIRED(login);
                }
                // A provider outside the three named above gives the generic OAUTH_REQUIRED, which
                // ProviderAuthApp.fromStatus maps to no provider.
                return new AuthCommandStatus.OAUTH_REQUIRED(login);
            case "mrim_disabled":
                return new AuthCommandStatus.MRIM_DISABLED();
            default:
                // Any other status, or an absent one, keeps the HTTP code and the server's error
                // text.
                return new AuthCommandStatus.ERROR_WITH_STATUS_CODE(response.getStatusCode(), json.optString("error", null));
        }
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Delegates to getAuthResult, so a subclass changes what an "ok" answer yields by
        // overriding that method.
        return getAuthResult(response);
    }

    /**
     * The token pair of an "ok" answer, else its session cookie.
     */
    @NonNull
    protected AuthorizeResult getAuthResult(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            // Token fields take priority: an answer that has both access_token and session yields
            // a TokenResult.
            if (json.has("access_token")) {
                // refresh_token is optional and null when absent; the email is attached to either
                // kind of result in the same way.
                return new TokenResult(json.getString("access_token"), json.optString("refresh_token", null))
                        .withEmail(json.optString("email", null));
            }
            if (json.has("session")) {
                return new CookieResult(json.getString("session"), json.optString("password", null))
                        .withEmail(json.optString("email", null));
            }
            // An "ok" answer with neither field counts as a failure, which processResponse turns
            // into CommandStatus.ERROR.
            throw new NetworkCommand.PostExecuteException("Auth response has neither tokens nor a session");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * A result with the address of the mailbox that the server names in its answer, if any: a login by
     * phone learns its mailbox so.
     */
    public abstract static class EmailResult implements AuthorizeResult {
        /**
         * Not final, because withEmail sets it after construction; withEmail returns the same
         * object so the call can end a constructor chain.
         */
        private String mEmail;

        public String getEmail() {
            return mEmail;
        }

        AuthorizeResult withEmail(String email) {
            mEmail = email;
            return this;
        }
    }

    /**
     * An OAuth token pair.
     */
    public static class TokenResult extends EmailResult {
        private final String mAccessToken;
        private final String mRefreshToken;

        public TokenResult(String accessToken, String refreshToken) {
            mAccessToken = accessToken;
            mRefreshToken = refreshToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * A session cookie.
     */
    public static class CookieResult extends EmailResult {
        private final String mCookie;
        private final String mPassword;

        public CookieResult(String cookie) {
            this(cookie, null);
        }

        /**
         * A session of an account whose password the server made (registration by phone).
         */
        public CookieResult(String cookie, String password) {
            // password stays null for an ordinary login session.
            mCookie = cookie;
            mPassword = password;
        }

        public String getCookie() {
            return mCookie;
        }

        public String getPassword() {
            return mPassword;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
