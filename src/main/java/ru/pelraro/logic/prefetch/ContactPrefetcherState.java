/*
 * Prefetch state that runs BodiesPrefetch for its mailbox. MessagePrefetcherState moves here on a
 * request. A further request goes to SyncPrefetcherState when attachment prefetch is allowed, and
 * otherwise the mailbox is popped. Started, scheduled or finished events replace it with a
 * MessagePrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.BodiesPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ContactPrefetcherState extends PrefetcherState {

	public ContactPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		return new BodiesPrefetch(getDataManager(), getMailBoxContext());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		if (isPrefetchAllowed()) {
			// With the setting at WIFI on a mobile network, for example, the check fails and the
			// mailbox is popped instead.
			pushState(new SyncPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
		} else popMailbox(mailboxContext);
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
		// Needs HIGH battery and GOOD or EXCELLENT quality to report ready.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
