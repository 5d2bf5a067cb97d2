/*
 * Base for GET requests that obtain a single "code" string from the server, sent under a path made
 * of "cgi-bin" and a segment that subclasses fill through their Params subtype. The Params fields
 * become query parameters, with mob_json and simple always set to 1. The command runs on the
 * executor registered as "NETWORK". CodeResponseDelegate accepts a body only when its status is
 * "ok" and it holds a code, after which onPostExecuteRequest pulls that code out. Error bodies
 * containing "fail" are mapped to an invalid-login status.
 */
package ru.pelraro.auth.request;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.ServerResponseProcessor;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.util.log.Log;

/**
 * The "{path}" segment uses the same name as the URL parameter declared on mPath.
 */
@ParamNames(names = {"cgi-bin", "{path}"})
public abstract class OAuthCodeRequestBase<P extends OAuthCodeRequestBase.Params> extends AsyncTaskCommand<P, String> {

    private static final Log log = Log.getLog(OAuthCodeRequestBase.class);

    public static class Params {

        @Param(method = HttpMethod.GET, name = "mob_json")
        @Keep
        private static final int MOB_JSON = 1;

        @Param(method = HttpMethod.GET, name = "simple")
        @Keep
        private static final int SIMPLE = 1;

        @Param(method = HttpMethod.GET, name = "client_id")
        private String mClientId;

        @Param(method = HttpMethod.GET, name = "client_secret")
        private String mClientSecret;

        @Param(method = HttpMethod.GET, name = "refresh_token")
        private String mRefreshToken;

        @Param(method = HttpMethod.GET, name = "scope")
        private String mScope;

        @Param(method = HttpMethod.GET, name = "o2client")
        private String mO2client;

        /**
         * Marked HttpMethod.URL rather than GET, and named "path" to match the "{path}" segment.
         */
        @Param(method = HttpMethod.URL, name = "path")
        private String mPath;
    }

    @NonNull
    @Override
    protected String onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return parseCode(response);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Looks the executor up by its string key "NETWORK".
        return commandContext.getExecutor("NETWORK");
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(HttpResponse response, CommandFactory commandFactory, ResponseDelegate responseDelegate) {
        return new ServerResponseProcessor(response, responseDelegate);
    }

    @Override
    protected ResponseDelegate getCustomDelegate() {
        return new CodeResponseDelegate();
    }

    // For {"status":"ok","code":"abc"} this returns "abc"; a missing "code" or a non-JSON body is
    // logged and rethrown as PostExecuteException.
    @NonNull
    protected String parseCode(HttpResponse response) throws PostExecuteException {
        final String responseStringBody = response.getBodyAsString();
        final JSONObject responseBodyJson;

        try {
            responseBodyJson = new JSONObject(responseStringBody);
            return responseBodyJson.getString("code");
        } catch (JSONException e) {
            log.e("Error while parsing response " + e);
            throw new PostExecuteException(e);
        }
    }

    protected OAuthCodeRequestBase() {
        // Passes null for both super arguments.
        super(null, null);
    }

    public class CodeResponseDelegate extends ResponseDelegate {

        @Override
        protected String getResponseStatusImpl(String response) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // The status comparison ignores case, so "OK" passes, but a body lacking "status"
                // throws here, gets logged and yields "-1", as does {"status":"ok"} without a
                // code.
                if (jsonObject.getString("status").equalsIgnoreCase("ok") && jsonObject.has("code")) {
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }
            } catch (final JSONException e) {
                log.e("Error parsing response " + e);
            }
            return "-1";
        }

        @Override
        public CommandStatus<?> onError(HttpResponse response) {
            // A plain substring test: any body containing "fail", such as "failed", becomes
            // ERROR_INVALID_LOGIN, and everything else goes to the inherited handling.
            if (response.getBodyAsString().contains("fail")){
                return new NetworkCommandStatus.ERROR_INVALID_LOGIN();
            }
            return super.onError(response);
        }

        @Override
        public CommandStatus<?> onFolderAccessDenied() {
            return new CommandStatus.ERROR<Object>();
        }
    }
}
