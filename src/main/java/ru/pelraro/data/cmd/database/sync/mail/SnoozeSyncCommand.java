/*
 * Queues a DROP_MAIL_CATEGORY sync action for one letter through CategorySyncInfoCommand.
 */
package ru.pelraro.data.cmd.database.sync.mail;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Records that the category of a letter is dropped (with a filter for the sender's later letters
 * when enabled), to be sent on the next pending sync.
 */
public class SnoozeSyncCommand extends CategorySyncInfoCommand {

    public SnoozeSyncCommand(Context context, MailboxContext mailboxContext, String mailId, boolean enabled) {
        // A drop has no target category, so the category argument is null. The last argument is
        // true, unlike in the other category commands.
        super(context, mailboxContext, SyncActionType.DROP_MAIL_CATEGORY, mailId, null, enabled, true);
    }
}
