/*
 * Prefetch state that runs BodylessMessagesPrefetch for its mailbox. ReadPrefetcherState moves
 * here on a request. A further request goes to WifiPrefetcherState when attachment prefetch is
 * allowed, or pops the mailbox otherwise. Every started, scheduled or finished event returns to a
 * MailboxPrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.BodylessMessagesPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AutoPrefetcherState extends PrefetcherState {

	public AutoPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		return new BodylessMessagesPrefetch(getDataManager().getContext(), getMailBoxContext());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// isPrefetchAllowed reads the attachment setting from the state container. ALWAYS passes,
		// WIFI passes only on a Wi-Fi network, and NEVER fails.
		if (isPrefetchAllowed()) {
			pushState(new WifiPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
		} else popMailbox(mailboxContext);
	}

	@Override
	void onPrefetchStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onPrefetchScheduled(MailboxContext mailboxContext, long retryTime, StateContainer.Mode mode) {
		pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void onPrefetchFinished(MailboxContext mailboxContext, StateContainer.Mode mode) {
		pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	boolean isReady(PrefetchConditions prefetchConditions) {
		// Adds the connection quality check to the battery check, so both must hold.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
