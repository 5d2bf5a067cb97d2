/*
 * Message sync variant whose main load is a CheckNewEmailsCommand; copy rebuilds an equivalent
 * command from the current context, params, initiator and cache, and it runs on the SYNC executor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMessagesCommand")
public class SyncMessagesCommand extends SyncMailItemsCommand {

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return createMessagesCommand(context, params, initiator);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object copy() {
        return createCopy();
    }

    public SyncMessagesCommand(Context context, LoadMailsParams<Long> params) {
        // Uses the STANDARD initiator and no changes cache, so no merge log is replayed.
        this(context, params, RequestInitiator.STANDARD, null);
    }

    public SyncMessagesCommand(Context context, LoadMailsParams params, RequestInitiator initiator, ChangesCache cache) {
        super(context, params, initiator, cache);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("SYNC");
    }

    /**
     * createMainCommand delegates here, so overriding this method alone changes the main load.
     */
    protected CheckNewEmailsCommand createMessagesCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new CheckNewEmailsCommand(context, params, initiator);
    }

    @SuppressWarnings("unchecked")
    public SyncMailItemsCommand createCopy() {
        // The copy keeps the cache but always has localOnly false, since these constructors never
        // pass it.
        return new SyncMessagesCommand(getContext(), (LoadMailsParams) getParams(), getInitiator(), getCache());
    }
}
