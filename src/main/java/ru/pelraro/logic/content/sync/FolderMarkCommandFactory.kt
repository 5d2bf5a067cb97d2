/*
 * Turns folder mark command parameters into a folder mark sync command, passing the Android
 * context and mailbox context through unchanged.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.data.cmd.database.folders.mark.FolderMarkCommand
import ru.pelraro.data.cmd.database.sync.folders.mark.FolderMarkSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class FolderMarkCommandFactory : AddActionFactory<FolderMarkCommand> {
    override fun createAction(context: Context, mailboxContext: MailboxContext, params: FolderMarkCommand): Command<*, *> {
        // The whole params object is handed over rather than unpacked.
        return FolderMarkSyncCommand(context, mailboxContext, params)
    }
}
