/*
 * Posts a new folder name for the account and returns an empty MailCommandResult on success.
 * Unlike the other requests here, Params take the login and timestamp directly from the caller
 * rather than from a mailbox context. The folder name is the only extra POST field.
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
 * Creates a folder on the server: POST api/v1/folders/add with name. Only the reply status is
 * read; the new folder comes with the folder list loaded after it.
 */
@ParamNames(names = {"api", "v1", "folders", "add"})
@LogConfig(logLevel = Level.D, logTag = "CreateFolder")
public class CreateFolder extends PostServerRequest<CreateFolder.Params, MailCommandResult> {

    public CreateFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The reply body is not read; any reply reaching this hook counts as success.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;

        public Params(String name, String login, Timestamp timestamp) {
            // The name is stored without any check.
            super(login, timestamp);
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // String.valueOf lets a null name compare and hash without a NullPointerException.
            return super.equals(o) && String.valueOf(name).equals(String.valueOf(((Params) o).name));
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + String.valueOf(name).hashCode();
        }
    }
}
