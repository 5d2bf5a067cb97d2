/*
 * Prefetch state whose command is a MailAttachmentsPrefetch for the stored name. A request hands
 * over to a MailPrefetchStrategy state when smart replies are enabled, and otherwise pops the
 * mailbox. A started, scheduled or finished event replaces it with a MessagePrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.MailAttachmentsPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AttachmentsPrefetcherState extends PrefetcherState {

	/**
	 * Passed unchanged into the attachments command. Callers fill it with a query string or a push
	 * message id, not always an account name.
	 */
	private final String accountName;

	public AttachmentsPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
									  MailboxContext mailboxContext, String accountName) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.accountName = accountName;
	}

	@Override
	PrefetchCommand createCommand() {
		return new MailAttachmentsPrefetch(getDataManager().getContext(), getMailBoxContext(), accountName);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		if (MailPrefetchStrategy.isSmartRepliesEnabled(getDataManager().getContext())) {
			// The strategy state is built with this state's own mailbox context, while the pop
			// below uses the context passed in.
			pushState(new MailPrefetchStrategy(getStateContainer(), getDataManager(), getMailBoxContext()));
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
		// Ready only when the base battery check gives HIGH and the quality is GOOD or EXCELLENT.
		// For example, HIGH battery with MODERATE quality is not ready.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
