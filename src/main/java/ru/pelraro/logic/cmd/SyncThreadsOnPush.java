/*
 * Push-triggered sync that uses MailThreadsLoadCommand as its main loading command. It can be
 * built from a mailbox context or from explicit load params and an initiator, and duplicate copies
 * it through the second form.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncThreadsOnPush", logCategory = "SYNC")
public class SyncThreadsOnPush extends SyncOnPushCommand {
	public SyncThreadsOnPush(Context context, MailboxContext mailboxContext) {
		super(context, mailboxContext);
	}

	@Override
	protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
		return new MailThreadsLoadCommand(context, params, initiator);
	}

	public SyncThreadsOnPush(Context context, LoadMailsParams params, RequestInitiator initiator) {
		super(context, params, initiator);
	}

	public SyncMailItemsCommand duplicate() {
		return new SyncThreadsOnPush(getContext(), (LoadMailsParams) getParams(), getRequestInitiator());
	}

	@Override
	public Object copy() {
		return duplicate();
	}
}
