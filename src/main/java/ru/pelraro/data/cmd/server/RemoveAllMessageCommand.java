/*
 * Builds the delete-all request from the mailbox's login and server api plus an optional cut-off
 * time, and sends it as a POST through PostServerRequest with TORNADO_MPOP authorization. Any
 * successful reply becomes an empty MailCommandResult; the body is never read. Params identity
 * covers the inherited fields and the time. The folder is fixed, so it plays no part in equality.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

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
 * Removes for good all the letters of the trash on the server: POST api/v1/messages/remove/all
 * with folder (the trash, 500002) and, when given, time (the local time of the removal: letters
 * that came later stay). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "messages", "remove", "all"})
@LogConfig(logLevel = Level.D, logTag = "RemoveAllMessageCommand")
public class RemoveAllMessageCommand extends PostServerRequest<RemoveAllMessageCommand.Params, MailCommandResult> {

    public RemoveAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed; a fresh empty result stands for success.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder = String.valueOf(500002L);
        @Param(method = HttpMethod.POST, name = "time")
        private String time;

        public Params(MailboxContext mailboxContext) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        }

        /**
         * Changes this object and returns it for chaining; e.g. withRemoveTime(1234) sets time to
         * "1234". Without this call, time stays null.
         */
        public Params withRemoveTime(long removeTime) {
            time = String.valueOf(removeTime);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // String.valueOf keeps the comparison null-safe when either time was never set.
            return String.valueOf(time).equals(String.valueOf(((Params) o).time));
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + String.valueOf(time).hashCode();
        }
    }
}
