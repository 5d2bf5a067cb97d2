/*
 * Sends a folder's removal with TORNADO_MPOP authorization, and a success carries no data. Params
 * keep the numeric folder id beside the posted string id. The custom delegate uses that number to
 * name the folder when the server says it does not exist.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Deletes a folder on the server: POST api/v1/folders/remove with id. Only the reply status is
 * read; a 400 reply with body "not_exist" is ERROR_FOLDER_NOT_EXIST.
 */
@ParamNames(names = {"api", "v1", "folders", "remove"})
@LogConfig(logLevel = Level.D, logTag = "DeleteFolder")
public class DeleteFolder extends PostServerRequest<DeleteFolder.Params, MailCommandResult> {

    public DeleteFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // Only the exact body value not_exist is mapped to its own status; a bad request
                // with any other body goes to the inherited handling of TornadoStatusDelegate.
                if ("not_exist".equals(response.optString("body"))) {
                    // getParams is reachable here because the delegate is an anonymous inner class
                    // of the request, so the status names the very folder that was asked for.
                    return new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(getParams().getFolderId());
                }
                return super.onBadRequest(response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;
        private final long folderId;

        public Params(long folderId, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.folderId = folderId;
            // The posted id is derived once from folderId, e.g. 42 becomes "42", so the two fields
            // always agree.
            this.id = String.valueOf(folderId);
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Comparing folderId alone is enough, because id is built from it.
            return super.equals(o) && folderId == ((Params) o).folderId;
        }

        @Override
        public int hashCode() {
            // Folds the long's two halves into an int the way Long.hashCode does; e.g. folderId 42
            // adds 42 to 31 times the base hash.
            return 31 * super.hashCode() + (int) (folderId ^ (folderId >>> 32));
        }
    }
}
