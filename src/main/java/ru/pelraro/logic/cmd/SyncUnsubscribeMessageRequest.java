/*
 * Syncs unsubscribe actions on messages through the SyncMessagesFlagRequest flow. The constructor
 * queues a database selection of changed mails for flag value 8. The overridden hooks get the
 * server request from the mailbox transport's unsubscribe command and queue a database command
 * that clears flag 8 for given ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.SyncMessagesFlagRequest;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncUnsubscribeMessageRequest")
public class SyncUnsubscribeMessageRequest extends SyncMessagesFlagRequest<Command<?, ? extends CommandStatus<?>>> {

	private static final Log log = Log.getLog(SyncUnsubscribeMessageRequest.class);

	public SyncUnsubscribeMessageRequest(Context context, MailboxContext mailboxContext, boolean markOnly) {
		super(context, mailboxContext, markOnly);
		addCommand(new SelectChangedMailsCommand(context, new SelectChangedMailsCommand.Params(getLogin(), getServerApi(), 8)));
	}

	@Override
	protected void addMessagesFlagCommand(String[] messageIds) {
		// Uses the same flag value as the constructor's selection, so change both together.
		final SetMessagesFlagCommand.FlagParams params = SetMessagesFlagCommand.FlagParams.forClearFlag(8, messageIds, getLogin());
		addCommand(new SetMessagesFlagCommand(getAppContext(), params));
	}

	@Override
	protected Command<?, ? extends CommandStatus<?>> createRequestCommand(String... messageIds) {
		return getMailboxContext().getTransport().createUnsubscribeCommand(getAppContext(), getMailboxContext(), messageIds);
	}
}
