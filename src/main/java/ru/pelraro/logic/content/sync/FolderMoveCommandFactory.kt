/*
 * Maps folder move parameters to a folder move sync command. It hands over the Android context,
 * the mailbox context and the whole params object without unpacking or checking them.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.move.FolderMoveParams
import ru.pelraro.data.cmd.database.sync.folders.move.FolderMoveSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class FolderMoveCommandFactory : AddActionFactory<FolderMoveParams> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: FolderMoveParams): Command<*, *> {
        return FolderMoveSyncCommand(context, mailboxContext, params)
    }
}
