/*
 * A SyncMailItemsCommand whose main step is a CheckNewEmailsCommand, run on the "SYNC" executor.
 * copy rebuilds the command from the stored params, the initiator and the flag.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.LogConfig;

/**
 * Sync of the flagged letters of the account; the sync flag asks for the letters to be read again
 * even when the folder reports no change.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncFlaggedCommand")
public class SyncFlaggedCommand extends SyncMailItemsCommand {

    private final boolean syncFlag;

    public SyncFlaggedCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator, boolean syncFlag) {
        // With syncFlag set, the params are rebuilt with the same account, container, offset and
        // limit plus a trailing true. Without it, the caller's params pass through unchanged.
        super(context, syncFlag ? new LoadMailsParams<>(params.getMailboxContext(), params.getContainerId(), params.getOffset(), params.getLimit(), true) : params, initiator);
        this.syncFlag = syncFlag;
    }

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new CheckNewEmailsCommand(context, params, initiator);
    }

    @Override
    public Object copy() {
        // syncFlag is passed again, so the copy rebuilds its params once more with the same
        // values.
        return new SyncFlaggedCommand(getContext(), (LoadMailsParams<Long>) getParams(), getInitiator(), syncFlag);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Shares the "SYNC" executor with the other syncs here and with UiLockCommand, which holds
        // that executor while it is locked.
        return context.getExecutor("SYNC");
    }
}
