/*
 * Builds a sync mark command from folder mark params. The mail id is passed ahead of the numeric
 * id, followed by the flagged state.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.sync.mail.SyncMarkCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class SyncMarkCommandFactory : AddActionFactory<FolderMarkParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: FolderMarkParams): Command<*, *> {
        return SyncMarkCommand(context, mailboxContext, params.mailId, params.id, params.flagged)
    }
}
