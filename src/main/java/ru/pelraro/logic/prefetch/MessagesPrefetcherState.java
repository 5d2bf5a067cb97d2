/*
 * Prefetch state that runs SmartReplyPrefetch for a given list of message ids. It is entered
 * through pushMessages, which stacks it on top of the container instead of replacing the top. A
 * request pops the mailbox, and started, scheduled or finished events replace it with a
 * MessagePrefetcherState.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.cmd.prefetch.PrefetchCommand;
import ru.pelraro.logic.cmd.prefetch.SmartReplyPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MessagesPrefetcherState extends PrefetcherState {

    /**
     * Android context given by the caller of pushMessages. The command is built with it rather
     * than with the data manager's context.
     */
    private Context context;
    /**
     * Stored as the same list object the caller passed, so later changes by the caller show up
     * when the command is created.
     */
    private List<String> messageIds;

    public MessagesPrefetcherState(StateContainer stateContainer,
                                   CommonDataManager commonDataManager,
                                   MailboxContext mailboxContext,
                                   Context context,
                                   List<String> messageIds) {
        super(stateContainer, commonDataManager, mailboxContext);
        this.context = context;
        this.messageIds = messageIds;
    }

    /**
     * Marked nullable like the base method, though this version always builds a command.
     */
    @Nullable
    @Override
    PrefetchCommand createCommand() {
        return new SmartReplyPrefetch(context, getMailBoxContext(), messageIds);
    }

    @Override
    void onPrefetchRequested(MailboxContext mailboxContext) {
        popMailbox(mailboxContext);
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
