/*
 * Prefetch state that runs MailContentPrefetch with a query string, entered through pushQueue with
 * a queue name. A request goes to AttachmentsPrefetcherState with the same query when attachment
 * prefetch is allowed. Otherwise it goes to the smart-reply strategy when that is enabled, and
 * otherwise it pops the mailbox. Started, scheduled or finished events replace it with a
 * MessagePrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.MailContentPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class QueuePrefetcherState extends PrefetcherState {

	/**
	 * Set from the constructor's accountName argument and passed unchanged to both the content
	 * command and the attachments state.
	 */
	private final String query;

	public QueuePrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
			MailboxContext mailboxContext, String accountName) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.query = accountName;
	}

	@Override
	PrefetchCommand createCommand() {
		return new MailContentPrefetch(getDataManager().getContext(), getMailBoxContext(), query);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		if (isPrefetchAllowed()) {
			pushState(new AttachmentsPrefetcherState(getStateContainer(), getDataManager(), mailboxContext, query));
		} else {
            if (MailPrefetchStrategy.isSmartRepliesEnabled(getDataManager().getContext())) {
                // The strategy state gets this state's own mailbox context, while the pop below
                // uses the argument.
                pushState(new MailPrefetchStrategy(getStateContainer(), getDataManager(), getMailBoxContext()));
            } else {
                popMailbox(mailboxContext);
            }
        }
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
		// Ready only with HIGH battery and GOOD or EXCELLENT connection quality.
		return super.isReady(prefetchConditions) && isGoodConnectionQuality(prefetchConditions.getConnectionQuality());
	}
}
