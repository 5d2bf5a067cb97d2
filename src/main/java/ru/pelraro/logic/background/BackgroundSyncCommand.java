/*
 * Queues one load command for the inbox at construction, and running this mailbox command runs
 * that load. SyncCommandBuilder builds the load and picks its initiator from the manual flag.
 */
package ru.pelraro.logic.background;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Brings the inbox of the given mailbox up to date with the server: its first page of mails is
 * loaded and merged, so new letters reach the local database. A sync the user did not ask for
 * goes out as a background request.
 */
@LogConfig(logLevel = Level.D, logTag = "BackgroundSyncCommand")
public class BackgroundSyncCommand extends MailboxCommand {

    private static final Log LOG = Log.getLog(BackgroundSyncCommand.class);

    private static final long INBOX_ID = 0L;
    /**
     * The page size of the single load; together with the 0 passed before it, the sync covers the
     * first page of the inbox.
     */
    private static final int PAGE_SIZE = 60;

    public BackgroundSyncCommand(Context context, MailboxContext mailboxContext, boolean manual) {
        LOG.d("Background sync of " + mailboxContext + ", manual = " + manual);
        addCommand(SyncCommandBuilder.getInstance(context)
                .withRequestInitiator(manual ? RequestInitiator.MANUAL : RequestInitiator.BACKGROUND)
                .createLoadCommand(new LoadMailsParams<Long>(mailboxContext, INBOX_ID, 0, PAGE_SIZE)));
    }
}
