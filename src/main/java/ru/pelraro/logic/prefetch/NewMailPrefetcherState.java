/*
 * Prefetch state entered from a new-mail push. Its command is a SmartReplyPrefetch for the push's
 * single message id. On a request it tries the attachment path first, then the smart-reply
 * strategy, and pops the mailbox when neither applies. Started, scheduled or finished events
 * replace it with a MessagePrefetcherState. Readiness uses only the base battery check.
 */
package ru.pelraro.logic.prefetch;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.cmd.prefetch.SmartReplyPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

public class NewMailPrefetcherState extends PrefetcherState {

	/**
	 * Its message id is read again each time the command is built and when moving to the
	 * attachments state.
	 */
	private final NewMailPush newMailPush;

	public NewMailPrefetcherState(StateContainer stateContainer, CommonDataManager commonDataManager,
								  MailboxContext mailboxContext, NewMailPush newMailPush) {
		super(stateContainer, commonDataManager, mailboxContext);
		this.newMailPush = newMailPush;
	}

	@Override
	PrefetchCommand createCommand() {
		// Wraps the id in a one-element list, so a push with id X yields [X].
		List<String> messageIds = Collections.singletonList(newMailPush.getMessageId());
		return new SmartReplyPrefetch(getDataManager().getContext(), getMailBoxContext(), messageIds);
	}

	@Override
	void onPrefetchRequested(MailboxContext mailboxContext) {
		if (isPrefetchAllowed()) {
			// The message id goes into the slot that AttachmentsPrefetcherState keeps as its
			// account name, so the attachments command receives that id.
			pushState(new AttachmentsPrefetcherState(getStateContainer(), getDataManager(), mailboxContext,
					newMailPush.getMessageId()));
		} else if (MailPrefetchStrategy.isSmartRepliesEnabled(getDataManager().getContext())) {
			// Reached only when attachment prefetch is not allowed, for example with the setting
			// at WIFI on a mobile network and smart replies enabled.
			pushState(new MailPrefetchStrategy(getStateContainer(), getDataManager(), mailboxContext));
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
}
