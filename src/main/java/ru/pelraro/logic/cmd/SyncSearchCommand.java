/*
 * A SyncMailItemsCommand whose main step is a LoadSearchMessagesCommand over MailboxSearch params,
 * run on the "SYNC" executor. copy rebuilds the command from the same params and initiator.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.LogConfig;

/**
 * Sync of the letters a mailbox search finds on the server.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncSearchCommand")
public class SyncSearchCommand extends SyncMailItemsCommand {

    public SyncSearchCommand(Context context, LoadMailsParams<MailboxSearch> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        // The main step gets the params and initiator unchanged, with a fixed 0 as its third
        // argument.
        return new LoadSearchMessagesCommand(context, params, 0, initiator);
    }

    @Override
    public Object copy() {
        // The copy repeats the same search with the same initiator.
        return new SyncSearchCommand(getContext(), (LoadMailsParams<MailboxSearch>) getParams(), getInitiator());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("SYNC");
    }
}
