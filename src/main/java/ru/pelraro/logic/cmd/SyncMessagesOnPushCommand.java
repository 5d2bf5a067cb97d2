/*
 * Push-triggered message sync whose main load is a CheckNewEmailsWithFolders; copy recreates it
 * with the same context, params, initiator and cache.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMessagesOnPush")
public class SyncMessagesOnPushCommand extends SyncMessagesBaseCommand {
    @Override
    @SuppressWarnings("unchecked")
    public Object copy() {
        return createCopy();
    }

    public SyncMessagesOnPushCommand(Context context, MailboxContext account) {
        super(context, account);
    }

    public SyncMessagesOnPushCommand(Context context, LoadMailsParams params, RequestInitiator initiator, ChangesCache cache) {
        super(context, params, initiator, cache);
    }

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new CheckNewEmailsWithFolders(context, params, initiator);
    }

    @SuppressWarnings("unchecked")
    public SyncMailItemsCommand createCopy() {
        // The copy keeps the same cache, so merge logs are still replayed into it.
        return new SyncMessagesOnPushCommand(getContext(), (LoadMailsParams) getParams(), getInitiator(), getCache());
    }
}
