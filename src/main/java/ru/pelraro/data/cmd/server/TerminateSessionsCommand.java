/*
 * Sends the POST under Tornado MPOP authorization with only the login and timestamp of the base
 * params. Any successful reply yields an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Ends the account's sessions on all other devices: POST api/v1/user/sessions/terminate. Only the
 * reply status is read.
 */
@ParamNames(names = {"api", "v1", "user", "sessions", "terminate"})
@LogConfig(logLevel = Level.D, logTag = "TerminateSessionsCommand")
public class TerminateSessionsCommand extends PostServerRequest<TerminateSessionsCommand.Params, MailCommandResult> {

    public TerminateSessionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Returns an empty result whatever the body holds.
        return new MailCommandResult();
    }

    // Adds no fields of its own, so the request carries only what the base params send.
    public static class Params extends ServerCommandEmailParams {
        public Params(String login, Timestamp timestamp) {
            super(login, timestamp);
        }
    }
}
