/*
 * Prefetch state that runs HeadersPrefetch for its mailbox and starts the message chain, where a
 * request moves to ContactPrefetcherState. Started, scheduled and finished events are routed by
 * request mode. Readiness uses only the base battery check.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.HeadersPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MessagePrefetcherState extends PrefetcherState {

	public MessagePrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		// The account id is read from the same mailbox context that is passed as the second
		// argument.
		return new HeadersPrefetch(getDataManager(), getMailBoxContext(), getMailBoxContext().getAccountId());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		pushState(new ContactPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onPrefetchStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushByMode(mailboxContext, mode);
	}

	@Override
	void onPrefetchScheduled(MailboxContext mailboxContext, long retryTime, StateContainer.Mode mode) {
		pushByMode(mailboxContext, mode);
	}

	@Override
	void onPrefetchFinished(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushByMode(mailboxContext, mode);
	}

	private void pushByMode(MailboxContext mailboxContext, StateContainer.Mode mode) {
		// MAIL replaces this state with a fresh MessagePrefetcherState, and THREAD switches to
		// MailboxPrefetcherState. Any other mode leaves this state in place.
		if (mode == StateContainer.Mode.THREAD) pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
		else if (mode == StateContainer.Mode.MAIL) pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}
}
