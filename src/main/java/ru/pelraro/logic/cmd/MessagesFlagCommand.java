/*
 * Runs a message flag change through a database command and turns the database response into a
 * command status that carries undo data. One constructor builds an UpdateMailMessageFlag from a
 * mark operation and message ids, using this command's login and server API. The other wraps a
 * ready SetMessagesFlagCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.database.UndoOperationStack;
import ru.pelraro.data.cmd.database.UpdateMailMessageFlag;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class MessagesFlagCommand extends AuthorizedCommandImpl {

	public MessagesFlagCommand(Context context, MailboxContext mailboxContext, MarkOperation markOperation, String[] ids) {
		super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
		addCommand(new UpdateMailMessageFlag(context, new UpdateMailMessageFlag.Params(markOperation, ids, getLogin(), getServerApi())));
	}

	public MessagesFlagCommand(Context context, MailboxContext mailboxContext, SetMessagesFlagCommand setMessagesFlagCommand) {
		super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
		addCommand(setMessagesFlagCommand);
	}

	@Override
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
		T result = super.onExecuteCommand(command, context);
		// Only database responses are converted; any other child result is returned as it came.
		if (result instanceof AsyncDbHandler.CommonResponse) {
			final AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
			if (!response.hasException()) {
				FolderData undoData = response.getMeta();
				// With no undo data in the response, an empty UndoOperationStack is used, so an OK
				// status built here always carries a FolderData.
				if (undoData == null) {
					undoData = new UndoOperationStack(getAppContext());
				}
				result = (T) new CommandStatus.OK<FolderData>(undoData);
				setResult(result);
			} else {
				// An exception in the response becomes an ERROR status, both as this command's
				// result and as the value returned to the caller.
				result = (T) new CommandStatus.ERROR(response.getException());
				setResult(result);
			}
		}

		return result;
	}
}
