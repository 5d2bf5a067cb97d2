/*
 * Prefetch state whose command bundles the commands a PrefetchManager builds for the given Android
 * context and mailbox. A request always pops the mailbox. Started, scheduled or finished events
 * replace it with a MessagePrefetcherState. It keeps the base readiness rule, so only the battery
 * state is checked.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;

public class ContextPrefetcherState extends PrefetcherState {

	/**
	 * Supplied by pushContext and used both for the wrapper command and for the PrefetchManager.
	 */
	private final Context context;

	public ContextPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager, Context context,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.context = context;
	}

	@Override
	PrefetchCommand createCommand() {
		final PrefetchCommand command = new ContextPrefetchCommand(context, getMailBoxContext());
		// A new PrefetchManager is built on each call, and its commands are added in the order
		// returned. If it returns none, the wrapper holds no children.
		for (Command cmd : new PrefetchManager(context, getMailBoxContext()).buildCommands()) {
			command.addCommand(cmd);
		}
		return command;
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		popMailbox(mailboxContext);
	}

	@Override
	void onPrefetchStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onPrefetchScheduled(MailboxContext mailboxContext, long retryTime, StateContainer.Mode mode) {
		pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onPrefetchFinished(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	/**
	 * PrefetchCommand subclass that only forwards its arguments, with true as the third
	 * constructor argument. It serves as the container for the added commands.
	 */
	private static class ContextPrefetchCommand extends PrefetchCommand {

		protected ContextPrefetchCommand(Context context, MailboxContext mailboxContext) {
			super(context, mailboxContext, true);
		}
	}
}
