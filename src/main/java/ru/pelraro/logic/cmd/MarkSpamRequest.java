/*
 * Builds the request that moves selected messages to spam. The constructor queues a select of
 * messages changed since the request timestamp for attribute index 2 in folder 950. The server
 * command comes from the mailbox transport's move-to-spam call for the given ids, and the local
 * update queues a command clearing flag 2 on those ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.ChangeMailsRequest;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class MarkSpamRequest extends ChangeMailsRequest<Command<?, ? extends CommandStatus<?>>> {

    public MarkSpamRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, mailboxContext, synchronizeFromNetwork);
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getTimestamp(), 2);
        addCommand(new SelectChangedMailsCommandFromSpam(getAppContext(), params));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createServerCommand(String... items) {
        return getMailboxContext().getTransport().createMoveMessagesToSpamCommand(getAppContext(), getMailboxContext(), items);
    }

    @Override
    protected void updateLocalFlags(String[] params) {
        SetMessagesFlagCommand.FlagParams flagParams = SetMessagesFlagCommand.FlagParams.forClearFlag(2, params, getLogin());
        addCommand(new SetMessagesFlagCommand(getAppContext(), flagParams));
    }

    static class SelectChangedMailsCommandFromSpam extends SelectChangedMailsCommand {

        public SelectChangedMailsCommandFromSpam(Context context, Params params) {
            super(context, params);
        }

        /**
         * The folder test is ANDed onto the where clause passed in by the base query, so only rows
         * with mFolder 950 are selected.
         */
        @Override
        protected void addConditions(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", 950L);
        }

    }

}
