/*
 * Sends a user edit through the generic GET request machinery. The path is fixed by @ParamNames,
 * and each setting's fields come from the @Param members of a Params subclass. The declared result
 * type is Object, and onPostExecuteRequest returns a new empty MailCommandResult without reading
 * the body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Changes one setting of the user on the server: GET api/v1/user/edit with the setting's own GET
 * params (from the Params subclass). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "user", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UserEditCommand")
public class UserEditCommand extends GetServerRequest<UserEditCommand.Params, Object> {

    public UserEditCommand(Context context, Params params) {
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

    /**
     * The account of the edit; subclasses add the setting.
     */
    public static class Params extends ServerCommandEmailParams {

        /**
         * The constructor is protected, so outside this package params are built only through a
         * subclass that adds the setting.
         */
        protected Params(MailboxContext mailboxContext) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        }
    }
}
