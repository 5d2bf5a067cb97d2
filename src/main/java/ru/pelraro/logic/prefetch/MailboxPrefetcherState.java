/*
 * Prefetch state that runs ThreadCountPrefetch for its mailbox and starts the thread chain, where
 * a request moves to ReadPrefetcherState. Started, scheduled and finished events all go through
 * pushByMode. Readiness uses only the base battery check.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.cmd.prefetch.ThreadCountPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailboxPrefetcherState extends PrefetcherState {

	public MailboxPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext) {
		super(stateContainer, commonDataManager, mailboxContext);
	}

	@Override
	PrefetchCommand createCommand() {
		return new ThreadCountPrefetch(getDataManager().getContext(), getMailBoxContext());
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		pushState(new ReadPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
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
        // THREAD swaps in a fresh MailboxPrefetcherState, which restarts this chain, and MAIL
        // switches to MessagePrefetcherState. For any other mode no call is made and this state
        // stays on top.
        if (mode == StateContainer.Mode.THREAD) pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
        else if (mode == StateContainer.Mode.MAIL) pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
    }
}
