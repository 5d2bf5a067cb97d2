/*
 * One POST built from the shared email params alone: the command adds no fields of its own,
 * authorizes as TORNADO_MPOP and never reads the reply body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Closes every opened password-protected folder of the account (the Tornado side of the legacy
 * logout_all_folders call): POST api/v1/folders/close/all with the account email. Only the reply
 * status is read.
 */
@ParamNames(names = {"api", "v1", "folders", "close", "all"})
@LogConfig(logLevel = Level.D, logTag = "TornadoEmailCommand")
public class TornadoEmailCommand extends PostServerRequest {

    // Takes the plain ServerCommandEmailParams, since the login and server api are all this
    // request sends.
    public TornadoEmailCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The result is the same empty MailCommandResult whatever the body holds.
        return new MailCommandResult();
    }
}
