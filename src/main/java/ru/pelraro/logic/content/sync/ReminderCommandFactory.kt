/*
 * Builds a snooze update sync command from reminder params. The mail id is passed first, then the
 * numeric id, then the flagged state.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.logic.cmd.reminder.SnoozeUpdateSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class ReminderCommandFactory : AddActionFactory<ReminderParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: ReminderParams): Command<*, *> {
        return SnoozeUpdateSyncCommand(context, mailboxContext, params.mailId, params.id, params.flagged)
    }
}
