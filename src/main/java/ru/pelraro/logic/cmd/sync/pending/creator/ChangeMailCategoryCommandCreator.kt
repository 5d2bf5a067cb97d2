/*
 * Turns a pending mail category change into a ChangeMessageCategoryCmd for the account.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.cmd.category.ChangeMessageCategoryCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class ChangeMailCategoryCommandCreator : PairCommandCreator<ChangeMailCategorySyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeMailCategorySyncInfo>): Command<*, *>? {
        // The pair's payload carries the change, and its PendingSyncAction is left to the
        // inherited createCommand.
        return ChangeMessageCategoryCmd(context, mailboxContext, params.second)
    }
}
