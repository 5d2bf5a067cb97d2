/*
 * Prefetch state that runs AttachmentsInThreadPrefetch for one id. ThreadPrefetcherState enters it
 * with its folder id when attachment prefetch is allowed. From here a request pops the mailbox,
 * and started, scheduled or finished events replace it with a MailboxPrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.AttachmentsInThreadPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class FolderPrefetcherState extends PrefetcherState {

	/**
	 * Holds the constructor's folderId argument under this name, and it is the only id the command
	 * receives.
	 */
	private final String threadId;

	public FolderPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
							   MailboxContext mailboxContext, String folderId) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.threadId = folderId;
	}

	@Override
	PrefetchCommand createCommand() {
		return new AttachmentsInThreadPrefetch(getDataManager(), getMailBoxContext(), threadId);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		popMailbox(mailboxContext);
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
		// Both the battery check and the GOOD or EXCELLENT quality check must pass.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
