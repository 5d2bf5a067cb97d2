/*
 * A SyncMailItemsCommand whose main step is a ThreadMessagesLoadCommand, with params keyed by a
 * String thread id, run on the "SYNC" executor.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.LogConfig;

/**
 * Sync of the letters of one thread, keyed by its string id.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncFolderCommand")
public class SyncFolderCommand extends SyncMailItemsCommand {

    public SyncFolderCommand(Context context, LoadMailsParams<String> params, RequestInitiator initiator) {
        // The params and initiator are passed up unchanged.
        super(context, params, initiator);
    }

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new ThreadMessagesLoadCommand(context, params, initiator);
    }

    @Override
    public Object copy() {
        // A fresh command with the same context, params and initiator, so the copy loads the same
        // thread page.
        return new SyncFolderCommand(getContext(), (LoadMailsParams<String>) getParams(), getInitiator());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // The same executor UiLockCommand holds, so this sync waits while a lock is held.
        return context.getExecutor("SYNC");
    }
}
