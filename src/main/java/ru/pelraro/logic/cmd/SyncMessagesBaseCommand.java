/*
 * Adds no behaviour of its own. The short constructor fills in account-wide defaults and delegates
 * to the full one. The full one passes all four values to SyncMailItemsCommand.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the message syncs that can be built from an account alone: the params then cover the
 * whole account (the account id as container, offset and limit at zero) and the request is a
 * background one without a changes cache.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncMessagesBaseCommand")
public abstract class SyncMessagesBaseCommand extends SyncMailItemsCommand {

    @SuppressWarnings("unchecked")
    public SyncMessagesBaseCommand(Context context, MailboxContext account) {
        // The full constructor takes a raw LoadMailsParams, which is why unchecked warnings are
        // suppressed.
        this(context, new LoadMailsParams<Long>(account, account.getAccountId(), 0, 0), RequestInitiator.BACKGROUND, null);
    }

    @SuppressWarnings("unchecked")
    public SyncMessagesBaseCommand(Context context, LoadMailsParams params, RequestInitiator initiator, ChangesCache cache) {
        super(context, params, initiator, cache);
    }
}
