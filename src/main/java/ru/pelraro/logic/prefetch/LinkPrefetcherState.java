/*
 * Prefetch state that runs ThreadMessagesCountCmd for a folder name, entered through pushLink with
 * a link id as that name. A request moves to ThreadPrefetcherState with the same name, with no
 * setting check. Started, scheduled or finished events replace it with a MailboxPrefetcherState.
 * Only the base battery check decides readiness.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.cmd.prefetch.ThreadMessagesCountCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class LinkPrefetcherState extends PrefetcherState {

	private final String folderName;

	public LinkPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
							   MailboxContext mailboxContext, String folderName) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.folderName = folderName;
	}

	@Override
	PrefetchCommand createCommand() {
		return new ThreadMessagesCountCmd(getDataManager().getContext(), getMailBoxContext(), folderName);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// The name is forwarded so the thread state's command and its later folder state work on
		// the same id.
		pushState(new ThreadPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, folderName));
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
