/*
 * Updates an existing mail filter on the server. Once the server accepts the update, it records
 * the returned filter id and queues a full filter sync. The update request is queued after the
 * parent constructor has run, and the follow-up logic runs as each child result arrives.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.AddFilterCommand;
import ru.pelraro.data.cmd.server.UpdateFilterCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.CommandStatusUtils;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class FilterUpdateCommand extends CheckFilterCommand {
	/**
	 * Stays null until an update succeeds while the command is not cancelled.
	 */
	private String filterId;
	private final MailboxContext account;

	public FilterUpdateCommand(Context context, MailboxContext account, FilterParameters filterParameters, String folderId) {
		super(context, account, filterParameters, folderId);
		this.account = account;
		addCommand(new UpdateFilterCommand(context, new UpdateFilterCommand.Params(account, filterParameters, folderId)));
	}

	public String getFilterId() {
		return filterId;
	}

	@Override
	@CheckForNull
	@Nullable
	protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
		T result = super.onExecuteCommand(command, context);
		if (command instanceof UpdateFilterCommand && result != null && CommandStatusUtils.statusOK(result)) {
			// A cancelled command records no id and starts no sync, even when the server returned
			// OK.
			if (!isCancelled()) {
				filterId = ((UpdateFilterCommand) command).getOkData((CommandStatus.OK) result).getFilterId();
				addCommand(new FiltersSyncCommand(getContext(), account));
			}
		}
		return result;
	}
}
