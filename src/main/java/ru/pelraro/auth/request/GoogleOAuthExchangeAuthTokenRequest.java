/*
 * Exchanges an authorization code for a refresh token and an access token by POST, sending the
 * fixed grant type, the code, the client id and the client secret as form fields taken from
 * Params. After the request runs, onPostExecuteRequest turns the JSON body into a Tokens pair.
 * getCustomDelegate supplies a TokenResponseDelegate, and getResponseProcessor wraps whichever
 * delegate it receives in a ServerResponseProcessor. The delegate reports a status string: "200"
 * for a JSON body without an "error" key, "-1" otherwise.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.ServerResponseProcessor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"o", "oauth2", "token"})
@LogConfig(logLevel = Level.V, logTag = "GoogleOAuthExchangeAuthTokenRequest")
public class GoogleOAuthExchangeAuthTokenRequest extends PostRequest<GoogleOAuthExchangeAuthTokenRequest.Params, GoogleOAuthExchangeAuthTokenRequest.Tokens> {

    // Shared by every instance and by the inner delegate, which logs bodies that fail to parse.
    private static final Log log = Log.getLog(GoogleOAuthExchangeAuthTokenRequest.class);

    // Note the constructor order: refresh token first, access token second.
    public static class Tokens {
        private final String refreshToken;
        private final String accessToken;

        public Tokens(String refreshToken, String accessToken) {
            this.refreshToken = refreshToken;
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class Params {

        @Param(method = HttpMethod.POST, name = "grant_type")
        @Keep
        private static final String GRANT_TYPE = "authorization_code";

        @Param(method = HttpMethod.POST, name = "code")
        private String mAuthToken;

        @Param(method = HttpMethod.POST, name = "client_id")
        private String mClientID;

        @Param(method = HttpMethod.POST, name = "client_secret")
        private String mSecretID;

        /**
         * Values are stored as given, with no null or empty checks.
         */
        public Params(String authToken, String clientID, String secretID) {
            mAuthToken = authToken;
            mClientID = clientID;
            mSecretID = secretID;
        }
    }

    @NonNull
    @Override
    protected Tokens onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return parseTokens(response);
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(HttpResponse response, CommandFactory commandFactory, ResponseDelegate responseDelegate) {
        return new ServerResponseProcessor(response, responseDelegate);
    }

    @Override
    protected ResponseDelegate getCustomDelegate() {
        return new TokenResponseDelegate();
    }

    // For the body {"access_token":"a","refresh_token":"r"} this returns Tokens("r", "a"); a
    // non-JSON body or one missing either key raises JSONException, which is rethrown as
    // PostExecuteException.
    @NonNull
    protected Tokens parseTokens(HttpResponse response) throws PostExecuteException {
        final String responseBodyString = response.getBodyAsString();
        final JSONObject responseBodyJson;
        try {
            responseBodyJson = new JSONObject(responseBodyString);
            String refreshToken = responseBodyJson.getString("refresh_token");
            String accessToken = responseBodyJson.getString("access_token");
            return new Tokens(refreshToken, accessToken);
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    // Passes null for both super arguments, so an instance built this way has no context or
    // params.
    protected GoogleOAuthExchangeAuthTokenRequest() {
        super(null, null);
    }

    /**
     * The exchange at the token endpoint of the host given.
     */
    public GoogleOAuthExchangeAuthTokenRequest(Context context, RequestConfig hostProvider, Params params) {
        // The argument order changes here: params goes before the request config in the super
        // call.
        super(context, params, hostProvider);
    }

    // Non-static, so each delegate is bound to an enclosing request instance.
    public class TokenResponseDelegate extends ResponseDelegate {

        /**
         * {"error":"invalid_grant"} parses, has "error" and yields "-1" without logging; only a
         * body that is not a JSON object reaches the log before also yielding "-1".
         */
        @Override
        protected String getResponseStatusImpl(String response) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.has("error")) {
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }
            } catch (final JSONException e) {
                log.e(String.format("Google OAuth error response: %s", response));
            }
            return "-1";
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            // A denied-folder outcome is reported as a plain ERROR status with no payload.
            return new CommandStatus.ERROR<Object>();
        }
    }
}
