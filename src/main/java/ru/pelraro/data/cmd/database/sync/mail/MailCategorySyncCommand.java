/*
 * Queues a pending sync action of type CHANGE_MAIL_TRANSACTION_CATEGORY for one letter, and leaves
 * all storage to CategorySyncInfoCommand.
 */
package ru.pelraro.data.cmd.database.sync.mail;

import android.content.Context;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * Records that a letter moves to a transaction category (with a filter for the sender's later
 * letters when flag is set), to be sent on the next pending sync.
 */
public class MailCategorySyncCommand extends CategorySyncInfoCommand {

    public MailCategorySyncCommand(Context context, MailboxContext mailboxContext, String mailId,
                                   MailItemTransactionCategory category, boolean flag) {
        // The category is sent as the name of its transaction info, so the server action receives
        // a name string. The last argument is fixed to false here.
        super(context, mailboxContext, SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY, mailId,
                category.getTransactionInfo().getName(), flag, false);
    }
}
