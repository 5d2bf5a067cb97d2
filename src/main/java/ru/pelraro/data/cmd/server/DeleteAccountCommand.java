/*
 * Posts an account deletion request and wraps the parsed AccountActionResult in a
 * ServerCommandResult. Params add nothing beyond the login and timestamp taken from the mailbox
 * context. DeleteAccountCheckCommand inherits all of this under a different path.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks to delete the account: POST api/v1/user/remove. The reply's body is the
 * AccountActionResult (the status of the request, the phone a code went to, a token).
 */
@ParamNames(names = {"api", "v1", "user", "remove"})
@LogConfig(logLevel = Level.D, logTag = "DeleteAccountCommand")
public class DeleteAccountCommand extends PostServerRequest<DeleteAccountCommand.Params, ServerCommandResult> {

    public DeleteAccountCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ServerCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Parsing and its failures belong to AccountActionResult.parse; this method only wraps the
        // returned value.
        return new ServerCommandResult(AccountActionResult.parse(response));
    }

    public static class Params extends ServerCommandEmailParams {
        public Params(MailboxContext mailboxContext) {
            // With no fields of its own, equality is whatever the base params define.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        }
    }
}
