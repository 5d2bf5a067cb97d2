/*
 * Like SyncMessagesBaseCommand but without a changes cache argument. It also makes the initiator
 * public through getRequestInitiator.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the push-triggered syncs: built from an account alone, it syncs the whole account (the
 * account id as container, offset and limit at zero) as a background request.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncOnPushCommand")
public abstract class SyncOnPushCommand extends SyncMailItemsCommand {

    @SuppressWarnings("unchecked")
    public SyncOnPushCommand(Context context, MailboxContext mailboxContext) {
        // Syncs built this way are always BACKGROUND; the other constructor lets a caller choose
        // the initiator.
        this(context, new LoadMailsParams<Long>(mailboxContext, mailboxContext.getAccountId(), 0, 0), RequestInitiator.BACKGROUND);
    }

    @SuppressWarnings("unchecked")
    public SyncOnPushCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    /**
     * A public wrapper around the superclass's getInitiator.
     */
    public RequestInitiator getRequestInitiator() {
        return getInitiator();
    }
}
