/*
 * Sets or clears one mark on every letter of a folder with a single POST. Params are built only
 * through markSyncOperation, which turns the folder id, the mark time and a MarkSyncOperation into
 * four string form fields. The reply body is ignored: a request that gets through yields an empty
 * MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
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
 * Marks all the letters of a folder on the server: POST api/v1/messages/marks/all with folder,
 * name ("unread" or "flag"), value (true to set, false to clear) and time (the local time of the
 * mark: letters that came later keep theirs). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "messages", "marks", "all"})
@LogConfig(logLevel = Level.D, logTag = "MarkAllMessageCommand")
public class MarkAllMessageCommand extends PostServerRequest<MarkAllMessageCommand.Params, MailCommandResult> {

    public MarkAllMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Nothing in the response is read, so success carries no data.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;
        @Param(method = HttpMethod.POST, name = "value")
        private final String value;
        @Param(method = HttpMethod.POST, name = "time")
        private final String time;

        /**
         * Private, so callers go through markSyncOperation.
         */
        private Params(MailboxContext mailboxContext, long folderId, long markTime, MarkSyncOperation operation) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.folder = String.valueOf(folderId);
            // The mark's name and value come straight from the sync operation. String.valueOf
            // turns the value into text, so a value of true is sent as "true".
            this.name = operation.getMarkName();
            this.value = String.valueOf(operation.getValue());
            // The mark time is sent as the decimal string of the long it was given.
            this.time = String.valueOf(markTime);
        }

        public static Params markSyncOperation(MailboxContext mailboxContext, long folderId, long markTime, MarkSyncOperation operation) {
            return new Params(mailboxContext, folderId, markTime, operation);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            // All four fields count, so the same mark with a different time is a different
            // request.
            return folder.equals(that.folder) && name.equals(that.name) && value.equals(that.value) && time.equals(that.time);
        }

        @Override
        public int hashCode() {
            int result = 31 * super.hashCode() + folder.hashCode();
            result = 31 * result + name.hashCode();
            // Folds folder, name, value and time into the hash in that order with the 31
            // multiplier, matching equals.
            return 31 * (31 * result + value.hashCode()) + time.hashCode();
        }
    }
}
