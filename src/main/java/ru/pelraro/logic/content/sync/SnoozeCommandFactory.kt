/*
 * Builds a snooze sync command from snooze params. The mail id is passed first and the enabled
 * state second, the reverse of their order in SnoozeParams.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mail.SnoozeSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class SnoozeCommandFactory : AddActionFactory<SnoozeParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: SnoozeParams): Command<*, *> {
        return SnoozeSyncCommand(context, mailboxContext, params.mailId, params.enabled)
    }
}
