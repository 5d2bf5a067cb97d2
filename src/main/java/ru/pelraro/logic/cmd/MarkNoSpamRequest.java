/*
 * Builds the request that moves selected messages out of spam. The constructor queues a database
 * select of messages changed since the request timestamp for attribute index 2 in folder 0. The
 * server command comes from the mailbox transport's move-to-inbox call for the given ids, and the
 * local update queues a command clearing flag 2 on those ids. Both request creation and the
 * select's result are written to the debug log.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.ChangeMailsRequest;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamRequest")
public class MarkNoSpamRequest extends ChangeMailsRequest<Command<?, ? extends CommandStatus<?>>> {

    private static final Log log = Log.getLog(MarkNoSpamRequest.class);

    public MarkNoSpamRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, mailboxContext, synchronizeFromNetwork);
        // The select uses the same attribute index 2 that updateLocalFlags later clears, so the
        // selection and the local update stay paired.
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getTimestamp(), 2);
        addCommand(new SelectChangedMailsCommandFromNoSpam(getAppContext(), params));
        log.d("MarkNoSpamRequest");
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createServerCommand(String... items) {
        return getMailboxContext().getTransport().createMoveMessagesToInboxCommand(getAppContext(), getMailboxContext(), items);
    }

    @Override
    protected void updateLocalFlags(String[] params) {
        SetMessagesFlagCommand.FlagParams flagParams = SetMessagesFlagCommand.FlagParams.forClearFlag(2, params, getLogin());
        addCommand(new SetMessagesFlagCommand(getAppContext(), flagParams));
    }

    /**
     * Narrows the base select to a single folder and logs what the select returns.
     */
    static class SelectChangedMailsCommandFromNoSpam extends SelectChangedMailsCommand {
        @Override
        protected Object onExecute(CommandContext context) {
            return selectChangedMails(context);
        }

        public SelectChangedMailsCommandFromNoSpam(Context context, Params params) {
            super(context, params);
        }

        /**
         * ANDs a folder equality test onto the where clause the base query passes in, keeping only
         * rows whose mFolder is 0.
         */
        @Override
        protected void addConditions(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", 0L);
        }

        @Override
        protected AsyncDbHandler.CommonResponse<MailMessage, Integer> selectChangedMails(CommandContext context) {
            // The base response is returned unchanged; this override adds only the log line.
            AsyncDbHandler.CommonResponse commonResponse = super.selectChangedMails(context);
            log.d("SelectChangedMailsCommandFromNoSpam onExecute() " + commonResponse);
            return commonResponse;
        }
    }
}
