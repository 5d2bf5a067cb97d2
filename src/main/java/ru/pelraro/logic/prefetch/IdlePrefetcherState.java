/*
 * Resting prefetch state with no mailbox and no command. It ignores requests. On a started,
 * scheduled or finished event it moves to a state chosen by the request mode.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

public class IdlePrefetcherState extends PrefetcherState {

	public IdlePrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager) {
		// Passes a null mailbox context, and the getter below throws instead of returning it.
		super(stateContainer, commonDataManager, null);
	}

	@Override
	public MailboxContext getMailBoxContext() {
		// Any code that reads the idle state's mailbox context fails at once here rather than
		// getting null.
		throw new UnsupportedOperationException("In IdlePrefectherState getMailBoxContext should not be used");
	}

	@Override
	PrefetchCommand createCommand() {
		// the idle state has no command to run
		return null;
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		// do nothing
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
		// THREAD leads to MailboxPrefetcherState and MAIL to MessagePrefetcherState. Any other
		// mode leaves the idle state on top.
		if (mode == StateContainer.Mode.THREAD) pushState(new MailboxPrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
		else if (mode == StateContainer.Mode.MAIL) pushState(new MessagePrefetcherState(getStateContainer(), getDataManager(), mailboxContext));
	}

	@Override
	void pushNewMailState(MailboxContext mailboxContext, NewMailPush newMailPush) {
		// The base version pushes the new-mail state on top of the current one. This version
		// instead replaces the idle state itself with it.
		pushState(new NewMailPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, newMailPush));
	}
}
