/*
 * Prefetch state that runs ThreadMessagesPrefetch for its mailbox, reached from
 * MailboxPrefetcherState on a request. A further request moves on to AutoPrefetcherState. Started,
 * scheduled or finished events return to a MailboxPrefetcherState. Readiness uses only the base
 * battery check.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.cmd.prefetch.ThreadMessagesPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ReadPrefetcherState extends PrefetcherState {

	public ReadPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		return new ThreadMessagesPrefetch(getDataManager().getContext(), getMailBoxContext());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// No isPrefetchAllowed check here. AutoPrefetcherState applies it on its own request.
		pushState(new AutoPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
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
}
