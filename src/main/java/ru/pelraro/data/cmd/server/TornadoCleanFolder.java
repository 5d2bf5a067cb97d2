/*
 * Empties one or more folders on the server. Params turns the folder ids into a JSON array of
 * strings when it is built, and that text is the single ids POST field. The command authorizes as
 * TORNADO_MPOP and returns an empty MailCommandResult without reading the body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Empties folders: POST api/v1/folders/clear with ids, a JSON array of folder id strings (as
 * folders/close takes them). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "folders", "clear"})
@LogConfig(logLevel = Level.D, logTag = "TornadoCleanFolder")
public class TornadoCleanFolder extends PostServerRequest {

    public TornadoCleanFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "ids")
        private final String ids;

        public Params(MailboxContext context, long[] folderIds) {
            super(MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
            // Each long id is put as a string, so ids 5 and 12 become ["5","12"]; an empty id
            // array gives "[]".
            JSONArray array = new JSONArray();
            for (long id : folderIds) {
                array.put(String.valueOf(id));
            }
            // The text is built once here, so equals and hashCode work on the serialized array.
            ids = array.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Ids are compared as text, so the same folders in a different order make unequal
            // params.
            return ids.equals(((Params) o).ids);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + ids.hashCode();
        }
    }
}
