/*
 * Queues a CHANGE_MAIL_META_THREAD sync action for one letter through CategorySyncInfoCommand.
 */
package ru.pelraro.data.cmd.database.sync.mail;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Records that a letter moves to the meta thread category with the given id (with a filter for
 * the sender's later letters when flagged), to be sent on the next pending sync.
 */
public class SyncMarkCommand extends CategorySyncInfoCommand {

    public SyncMarkCommand(Context context, MailboxContext mailboxContext, String mailId, long id, boolean flagged) {
        // The meta thread id is passed as its decimal string, so id 42 is stored as "42". The last
        // argument is false.
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_META_THREAD, mailId, String.valueOf(id), flagged, false);
    }
}
