/*
 * Sends a POST request that asks the server to clear one folder, identified by its numeric id, and
 * turns the reply into a command status. Params carries the account login, the server API and the
 * folder id, plus two constant POST fields. Before connecting, a Referer header is set from a
 * string resource, and authorization uses the legacy type. The reply body is read as a JSON array
 * by the custom StatusDelegate: a missing or null "Error" in its third element yields OK with an
 * empty MailCommandResult, and anything else yields ERROR.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"cgi-bin", "clearfolder"})
@LogConfig(logLevel = Level.I, logTag = "CleanFolder")
public class CleanFolder extends PostServerRequest<CleanFolder.Params, MailCommandResult> {

    private static final Log LOG = Log.getLog(CleanFolder.class);

    // Form fields for one clear-folder call: two constant POST values and the id of the folder to
    // clear.
    public static class Params extends BaseParams  {

        @Param(method = HttpMethod.POST, name = "ajax_call")
        private static final String AJAX_CALL = "1";

        @Param(method = HttpMethod.POST, name = "func_name")
        private static final String FUNC_NAME = "clear_folder";

        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;
        public Params(MailboxContext login, long folderId) {
            super(MailboxUtils.getLogin(login), MailboxUtils.toServerApi(login));
            mFolderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Two Params are equal only when the base fields compare equal and the folder ids
            // match, so requests for different folders never count as the same.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return mFolderId == params.mFolderId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
            // does; for example, id 5 contributes 5.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        // Routes response handling through createDelegate, so that an error the server reports
        // inside a successful body still becomes an ERROR status.
        return createDelegate();
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Nothing is read from the body here; the result is always a new, empty MailCommandResult.
        return parseResponse(response);
    }

    public CleanFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected void onPrepareConnection(NetworkService client) throws NetworkCommandWithSession.BadSessionException, IOException {
        // The header is set before delegating, so it is already on the client while the base class
        // prepares the connection.
        client.setHeader("Referer", getContext().getString(R.string.request_header_referer_url));
        super.onPrepareConnection(client);
    }

    protected ApiStatus<Params, MailCommandResult>.StatusDelegate createDelegate() {
        return new StatusDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.HttpResponse response) {
                try {
                    // The server answers with a JSON array whose third element carries the status
                    JSONArray answerArray = new JSONArray(response.getBodyAsString());
                    // getJSONObject(2) throws JSONException when the array has fewer than three
                    // elements or the element is not an object; that exception is caught below and
                    // becomes ERROR.
                    JSONObject resultData = answerArray.getJSONObject(2);
                    // isNull is true for an absent key and for JSON null, so both count as
                    // success. For example, {"Error":null} gives OK, while {"Error":"x"} gives
                    // ERROR("x").
                    String errorStatus = resultData.isNull("Error") ? null : resultData.getString("Error");
                    if (errorStatus == null) {
                        return new CommandStatus.OK<>(parseResponse(response));
                    } else {
                        return new CommandStatus.ERROR<>((errorStatus));
                    }
                } catch (JSONException e) {
                    return new CommandStatus.ERROR<>(e);
                } catch (PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
        };
    }

    // Ignores the response and returns a new, empty result.
    protected MailCommandResult parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }
}
