/*
 * Subclasses choose an API by overriding getAuthorizationApiType. That one value builds the
 * command factory, the session API and the per-request session command through the matching
 * factories, so all three agree. Before sending, prepareSession binds the session to the service
 * and addSessionParams adds it to the url, both through one cached session command that
 * onSessionChanged drops. After the reply, StatusDelegate or one of its fixed subclasses reads the
 * status and routes refusals to onUnauthorized and locked folders to FOLDER_ACCESS_DENIED.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.MailAccountTypeProvider;
import ru.pelraro.data.cmd.server.PingParamsProvider;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.SessionApi;
import ru.pelraro.network.SessionAware;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the requests to the app's own mail API. The authorization type of the request picks
 * the host, the way the reply status is read (Tornado: {"status": .., "body": ..}; legacy: an
 * array whose second element is the status token and third the payload) and the session that
 * goes with the request. A request whose account has no session fails with BAD_SESSION; a reply
 * that refuses the session gives NO_AUTH, so that the caller can refresh the token and retry.
 */
@LogConfig(logLevel = Level.D, logTag = "ApiStatus")
public abstract class ApiStatus<P, T> extends NetworkCommandWithSession<P, T> {

    private static final Log LOG = Log.getLog(ApiStatus.class);

    /**
     * The legacy tokens AdRequestBuilder compares against; the match is exact and case-sensitive.
     */
    static final String LEGACY_STATUS_OK = "OK";
    static final String LEGACY_STATUS_NO_AUTH = "NoAuth";

    /**
     * Built on first use and reused for both session steps of a request; it is null until then,
     * and again after onSessionChanged.
     */
    private SessionAware sessionCommand;

    public ApiStatus(Context context, P params) {
        super(context, params);
    }

    public ApiStatus(Context context, P params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    /**
     * The API the request goes to; requests that name none go to the legacy API with the
     * account's main session.
     */
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY;
    }

    /**
     * A new provider object is made on each call, so every factory below gets its own.
     */
    protected ApiConfig getApiConfig() {
        return new PingParamsProvider(getContext());
    }

    protected ServerConfig getAccountConfig() {
        return new MailAccountTypeProvider();
    }

    @Override
    protected CommandFactory getServerApi() {
        // The same API type builds the command factory here and the session API below, so the host
        // and the session belong to the same API.
        return getAuthorizationApiType().create(new ApiFactory(getApiConfig(), getAccountConfig()));
    }

    @NonNull
    @Override
    protected SessionApi createSessionApi() {
        return getAuthorizationApiType().create(new AuthorizationFactory(getApiConfig(), getAccountConfig()));
    }

    @Nullable
    protected String getLogin() {
        // Params that are not BaseParams give no login, and so an unknown account in NoAuthInfo.
        return getParams() instanceof BaseParams ? ((BaseParams) getParams()).getLogin() : null;
    }

    /**
     * Names the account whose session failed, so that its token can be refreshed.
     */
    @Override
    public NoAuthInfo getNoAuthInfo() {
        // The simple class name tells which request saw the refusal.
        return new NoAuthInfo(getLogin(), getSessionApi(), getClass().getSimpleName());
    }

    private SessionAware getSessionCommand() {
        // Created lazily, on the first session step of the request.
        if (sessionCommand == null) {
            sessionCommand = getAuthorizationApiType().create(
                    new NetworkCommandFactory(getContext(), getAccountConfig(), new CommandSessionConfig()));
        }
        return sessionCommand;
    }

    @Override
    protected void prepareSession(NetworkService service) throws BadSessionException {
        // Both session steps go through the same cached command, so prepareSession and
        // addSessionParams see the same session.
        getSessionCommand().bindSession(service);
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws BadSessionException {
        getSessionCommand().applySession(builder);
    }

    @Override
    public void onSessionChanged() {
        // Dropping the command makes the next session step build a new one for the new session.
        sessionCommand = null;
    }

    /**
     * The request's account as its session command sees it.
     */
    private class CommandSessionConfig implements ServerCommand.ServerCommandConfig {

        @Override
        public String getLogin() {
            return ApiStatus.this.getLogin();
        }

        @Override
        public NoAuthInfo getNoAuthInfo() {
            return ApiStatus.this.getNoAuthInfo();
        }

        @Override
        public void onSessionApplied(String login) {
            // Records, through setSessionId, the login whose session was applied.
            setSessionId(login);
        }
    }

    /**
     * The status token of a legacy reply: the second element of its array, e.g. "OK" in
     * ["AjaxResponse", "OK", {...}]; empty when the body is no such array.
     */
    static String parseLegacyStatus(String response) {
        try {
            // ["AjaxResponse"] has no element at index 1 and gives ""; a JSON object body throws
            // and also gives "".
            return new JSONArray(response).optString(1, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The "status" of a Tornado reply, e.g. "200" in {"status": 200, "body": {...}}; "-1" when
     * the body has none.
     */
    static String parseTornadoStatus(String response) {
        try {
            // A missing status gives -1, and a body that is not a JSON object gives the same "-1".
            // The number is returned as text, so 403 becomes "403".
            return String.valueOf(new JSONObject(response).optInt("status", -1));
        } catch (JSONException e) {
            return "-1";
        }
    }

    /**
     * The delegate of this request's API: reads the reply status the way the API writes it and
     * turns a refused session into NO_AUTH and a locked folder into FOLDER_ACCESS_DENIED.
     */
    public class StatusDelegate extends ResponseDelegate {

        @Override
        protected String getResponseStatusImpl(String response) {
            // The format is chosen for each reply from the request's current API type.
            return isTornado() ? parseTornadoStatus(response) : parseLegacyStatus(response);
        }

        boolean isTornado() {
            MailAuthorizationApiType type = getAuthorizationApiType();
            // Both Tornado types read the object format; every other type reads the legacy array.
            return type == MailAuthorizationApiType.TORNADO || type == MailAuthorizationApiType.TORNADO_MPOP;
        }

        @Override
        public CommandStatus<?> onError(HttpResponse response) {
            int code = response.getStatusCode();
            // 401 and 403 mean a refused session whatever the body says.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                return onUnauthorized(response.getBodyAsString());
            }
            // A 200 reaches here when its status token was not OK, as AdRequestBuilder does, and
            // the body is then checked for a refusal written inside it.
            if (code == HttpURLConnection.HTTP_OK && isStringResponse()) {
                String body = response.getBodyAsString();
                // For Tornado, a body status of 403 is a refused session; for legacy, the NoAuth
                // token is.
                if (isTornado() && "403".equals(parseTornadoStatus(body))) {
                    return onUnauthorized(body);
                }
                if (!isTornado() && LEGACY_STATUS_NO_AUTH.equals(parseLegacyStatus(body))) {
                    return onUnauthorized(body);
                }
                // Only Tornado bodies are parsed for error details. A null parse, and every legacy
                // body, falls through to the parent's handling.
                ErrorResponseParser.ErrorData error = isTornado() ? ErrorResponseParser.parse(body) : null;
                if (error != null) {
                    return new CommandStatus.ERROR<>(error);
                }
            }
            return super.onError(response);
        }

        @Override
        public CommandStatus<?> onUnauthorized(String response) {
            // Only logs; the parent decides the returned status.
            LOG.w("Session of " + getLogin() + " refused by " + getClass().getSimpleName());
            return super.onUnauthorized(response);
        }

        /**
         * Carries the folder the request knows to be locked, -1 when it knows none.
         */
        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            // Params whose folder state has id 5 give FOLDER_ACCESS_DENIED(5); params that are not
            // BaseParams give -1.
            long folderId = getParams() instanceof BaseParams ? ((BaseParams) getParams()).getFolderState().getFolderId() : -1L;
            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
        }
    }

    /**
     * Reads every reply as legacy whatever the request's API type, and through isTornado the
     * parent's onError follows the legacy branches too.
     */
    public class LegacyStatusDelegate extends StatusDelegate {

        @Override
        protected String getResponseStatusImpl(String response) {
            return parseLegacyStatus(response);
        }

        @Override
        boolean isTornado() {
            return false;
        }
    }

    /**
     * Reads every reply as Tornado; through isTornado it also takes the Tornado branches of
     * onError.
     */
    public class TornadoStatusDelegate extends StatusDelegate {

        @Override
        protected String getResponseStatusImpl(String response) {
            return parseTornadoStatus(response);
        }

        @Override
        boolean isTornado() {
            return true;
        }
    }
}
