/*
 * Prefetch state that runs BodylessMailsPrefetch for a folder id, entered from LinkPrefetcherState
 * on a request. A further request moves to FolderPrefetcherState with the same id when attachment
 * prefetch is allowed, and otherwise pops the mailbox. Started, scheduled or finished events
 * replace it with a MailboxPrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.BodylessMailsPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ThreadPrefetcherState extends PrefetcherState {

	/**
	 * Comes from the link state's folder name and is forwarded to both the command and the folder
	 * state.
	 */
	private final String folderId;

	public ThreadPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext, String folderId) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.folderId = folderId;
	}

	@Override
	PrefetchCommand createCommand() {
		return new BodylessMailsPrefetch(getDataManager().getContext(), getMailBoxContext(), folderId);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// With the setting at NEVER this is always false and the chain ends here.
		if (isPrefetchAllowed()) {
			pushState(new FolderPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, folderId));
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
		// Needs HIGH battery and GOOD or EXCELLENT quality.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
