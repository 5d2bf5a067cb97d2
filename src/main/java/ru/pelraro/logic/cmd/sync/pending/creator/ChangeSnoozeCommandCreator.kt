/*
 * Turns a pending snooze change into a SnoozeSyncCommand for the account, identified by the
 * payload's id.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.reminder.SnoozeSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class ChangeSnoozeCommandCreator : PairCommandCreator<ChangeSnoozeSyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeSnoozeSyncInfo>): Command<*, *>? {
        // The !! throws a NullPointerException when the payload's id is null, so such an action
        // yields no command here.
        return SnoozeSyncCommand(context, mailboxContext, params.second.id!!)
    }
}
