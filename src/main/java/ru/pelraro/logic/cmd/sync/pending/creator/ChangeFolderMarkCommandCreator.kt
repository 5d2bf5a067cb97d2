/*
 * Turns a pending folder-mark action into a MarkFolderSyncCmd for the account.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.cmd.folder.MarkFolderSyncCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class ChangeFolderMarkCommandCreator : PairCommandCreator<ChangeFolderMarkSyncInfo> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, ChangeFolderMarkSyncInfo>): Command<*, *>? {
        // Only the payload is used; the PendingSyncAction half of the pair serves the inherited
        // createCommand.
        return MarkFolderSyncCmd(context, mailboxContext, params.second)
    }
}
