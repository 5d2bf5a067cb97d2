/*
 * Posts a folder id and a name under the account's login and timestamp. Params turn the numeric id
 * into its decimal string at construction, so the request field, equals and hashCode all work on
 * strings.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Renames a folder on the server: POST api/v1/folders/edit with id and name. Only the reply status
 * is read.
 */
@ParamNames(names = {"api", "v1", "folders", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UpdateFolder")
public class UpdateFolder extends PostServerRequest<UpdateFolder.Params, MailCommandResult> {

    public UpdateFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // A fresh empty result every time; nothing from the response is kept.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;

        public Params(long folderId, String name, String login, Timestamp timestamp) {
            super(login, timestamp);
            // Folder id 42 is sent as "42"; String.valueOf of a long is never null, so equals and
            // hashCode use id directly.
            this.id = String.valueOf(folderId);
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // name may be null; String.valueOf maps it to "null", so a null name compares without
            // an exception.
            return super.equals(o) && id.equals(that.id) && String.valueOf(name).equals(String.valueOf(that.name));
        }

        @Override
        public int hashCode() {
            // Folds the same fields as equals, 31 at a time: first super, then id, then name.
            return 31 * (31 * super.hashCode() + id.hashCode()) + String.valueOf(name).hashCode();
        }
    }
}
