/*
 * Unpacks category params into a mail category sync command. The mail id, category and flag are
 * passed in that order, which differs from their order in MailCategoryParams.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mail.MailCategorySyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class MailCategoryCommandFactory : AddActionFactory<MailCategoryParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: MailCategoryParams): Command<*, *> {
        return MailCategorySyncCommand(context, mailboxContext, params.mailId, params.category, params.flag)
    }
}
