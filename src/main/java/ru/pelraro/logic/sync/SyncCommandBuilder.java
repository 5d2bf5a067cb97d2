/*
 * Base factory for sync commands that holds a context and a request initiator and passes them into
 * the commands it creates. Each creator that takes LoadMailsParams calls the prepareParams hook
 * before building its command. The MailboxContext-based creators createAccountCommand and
 * createAccountSyncCommand use neither prepareParams nor the initiator, and createIdsCommand uses
 * the initiator without prepareParams. The only mutable state is syncFlag, which only the
 * flagged-load creator reads, so it must be set before that call.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.PrefetchSmartBatchCommand;
import ru.pelraro.logic.cmd.SyncAccountCommand;
import ru.pelraro.logic.cmd.SyncFlaggedCommand;
import ru.pelraro.logic.cmd.SyncFolderCommand;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.cmd.SyncMessagesOnPushCommand;
import ru.pelraro.logic.cmd.SyncSearchCommand;
import ru.pelraro.logic.cmd.SyncThreadsCommand;
import ru.pelraro.logic.cmd.SyncThreadsOnPush;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SyncCommandBuilder")
public abstract class SyncCommandBuilder {

    protected final static Log log = Log.getLog(SyncCommandBuilder.class);
    private final RequestInitiator requestInitiator;

    private final Context context;
    /**
     * Starts false and changes only through setSyncFlag.
     */
    private boolean syncFlag;

    /**
     * Returns whatever instance Locator has registered for SyncCommandBuilder in this context, so
     * the concrete subclass depends on that registration.
     */
    public static SyncCommandBuilder getInstance(Context context) {
        return Locator.from(context).locate(SyncCommandBuilder.class);
    }

    public SyncCommandBuilder(Context context, RequestInitiator requestInitiator) {
        this.requestInitiator = requestInitiator;
        this.context = context;
    }

    public RequestInitiator getRequestInitiator() {
        return requestInitiator;
    }

    protected Context getContext() {
        return context;
    }

    public SyncFolderCommand createFolderLoadCommand(LoadMailsParams<String> data) {
        prepareParams(data);
        return new SyncFolderCommand(getContext(), data, getRequestInitiator());
    }

    public SyncSearchCommand createSearchLoadCommand(LoadMailsParams<MailboxSearch> data) {
        prepareParams(data);
        return new SyncSearchCommand(getContext(), data, getRequestInitiator());
    }

    public SyncThreadsCommand createIdLoadCommand(LoadMailsParams<Long> data) {
        prepareParams(data);
        return new SyncThreadsCommand(getContext(), data, getRequestInitiator());
    }

    public SyncThreadsOnPush createAccountCommand(MailboxContext data) {
        return new SyncThreadsOnPush(getContext(), data);
    }

    public SyncFlaggedCommand createFlaggedLoadCommand(LoadMailsParams<Long> data) {
        prepareParams(data);
        // The current syncFlag value is copied into the command, so a later setSyncFlag call does
        // not affect commands that were already built.
        return new SyncFlaggedCommand(getContext(), data, getRequestInitiator(), syncFlag);
    }

    public SyncAccountCommand createAccountSyncCommand(MailboxContext data) {
        return new SyncAccountCommand(getContext(), data);
    }

    public PrefetchSmartBatchCommand createIdsCommand(MailboxContext params, List<Long> ids) {
        return new PrefetchSmartBatchCommand(context, params, ids, getRequestInitiator());
    }

    /**
     * Mutates this builder and returns it for chaining, unlike withRequestInitiator, which yields
     * a new builder.
     */
    public SyncCommandBuilder setSyncFlag(boolean sync) {
        syncFlag = sync;
        return this;
    }

    /**
     * Does nothing in this class and does not clear syncFlag.
     */
    public void reset() {
    }

    /**
     * Implementations return a builder bound to the given initiator, because the initiator field
     * is final.
     */
    public abstract SyncCommandBuilder withRequestInitiator(RequestInitiator initiator);

    public abstract SyncMessagesCommand createLoadCommand(LoadMailsParams<Long> data);

    public abstract SyncMessagesOnPushCommand createAccountLoadCommand(MailboxContext params);

    /**
     * Called first by the folder, search, id and flagged creators in this class.
     */
    public abstract void prepareParams(LoadMailsParams data);

}
