/*
 * Prefetch state that runs AttachmentsPrefetch for its mailbox and ends the message chain.
 * ContactPrefetcherState moves here when attachment prefetch is allowed, and a request here pops
 * the mailbox. Started, scheduled or finished events replace it with a MessagePrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.AttachmentsPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SyncPrefetcherState extends PrefetcherState {

	public SyncPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
							   MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		return new AttachmentsPrefetch(getDataManager(), getMailBoxContext());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// Last step of the chain that begins at MessagePrefetcherState, so the mailbox is popped
		// rather than replaced.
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

	@Override
	boolean isReady(PrefetchConditions prefetchConditions) {
		// Both HIGH battery and GOOD or EXCELLENT quality are needed.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
