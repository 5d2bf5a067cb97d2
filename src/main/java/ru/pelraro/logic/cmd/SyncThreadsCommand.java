/*
 * Synchronizes mail threads by plugging a thread loader into the SyncMailItemsCommand flow and
 * running it on the SYNC executor. The main command comes from createThreadsLoader, which returns
 * a ThreadRepresentationHelper and can be overridden to swap the loader. The other overrides log
 * null statuses, results and cancellation, and let the command be copied with the same params and
 * initiator.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncThreadsCommand", logCategory = "SYNC")
public class SyncThreadsCommand extends SyncMailItemsCommand {
	private final static Log log = Log.getLog(SyncThreadsCommand.class);

	public SyncThreadsCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
		super(context, params, initiator);
	}

	protected CheckNewItemsBase<MailThread, Long, MailBoxFolder> createThreadsLoader(
			Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
		return new ThreadRepresentationHelper(context, params, initiator);
	}

	@Override
	protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
		return createThreadsLoader(context, params, initiator);
	}

	@NonNull
	@Override
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("SYNC");
	}

	public SyncMailItemsCommand duplicate() {
		// The copy is built through the constructor from params and initiator, not by cloning
		// fields.
		return new SyncThreadsCommand(getContext(), (LoadMailsParams) getParams(), getInitiator());
	}

	@Override
	public Object copy() {
		return duplicate();
	}

	@Override
	protected CommandStatus<?> onExecute(CommandContext context) {
		final CommandStatus<?> status = super.onExecute(context);
		// A null status is only logged and is still returned.
		if (status == null) {
			log.w("Status is null");
		}
		return status;
	}

	@Override
	public synchronized void setResult(CommandStatus result) {
		super.setResult(result);
		log.d("Setting result " + result);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		log.w("Canceled");
	}


}
