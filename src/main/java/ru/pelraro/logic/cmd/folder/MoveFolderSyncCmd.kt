package ru.pelraro.logic.cmd.folder

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.folders.UpdateFolderSyncStatusDbCmd
import ru.pelraro.data.cmd.server.MoveAllMessageCommand
import ru.pelraro.data.cmd.server.RemoveAllMessageCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils.getLogin
import ru.pelraro.logic.content.MailboxUtils.toServerApi
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Runs a bulk move or removal on the server, then on success marks both folders' sync status in
 * the database.
 */
class MoveFolderSyncCmd(
        private val context: Context,
        private val mailboxContext: MailboxContext,
        private val syncInfo: ChangeFolderMoveSyncInfo?
) : MailboxCommand() {

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addMoveOrRemoveCommand()
    }

    override fun <R : Any> onExecuteCommand(command: Command<*, R>, selector: CommandContext): R? {
        val value = super.onExecuteCommand(command, selector)
        // The database update is queued only after the server step returns OK; on failure the
        // server status becomes the result and nothing more runs.
        if (command is MoveAllMessageCommand || command is RemoveAllMessageCommand) {
            if (value is CommandStatus.OK<*>) {
                addSyncStatusCommand()
            } else {
                result = command.result
            }
        } else if (command is UpdateFolderSyncStatusDbCmd) {
            // Success needs the database update to have touched at least one row; a null value or
            // zero rows leaves the result NOT_EXECUTED.
            if (value != null && (value as AsyncDbHandler.CommonResponse<*, *>).count > 0) {
                result = CommandStatus.OK<Any>()
            }
        }
        return value
    }

    private fun addSyncStatusCommand() {
        if (syncInfo != null) {
            // Now folder sync status depends only on profile's login
            val changeSyncStatusParams = UpdateFolderSyncStatusDbCmd.Params(
                    mailboxContext.profile.login,
                    listOf(syncInfo.folderDestinationId, syncInfo.folderId), true
            )
            addCommand(UpdateFolderSyncStatusDbCmd(context, changeSyncStatusParams))
        }
    }

    private fun addMoveOrRemoveCommand() {
        if (syncInfo != null) {
            val sourceFolderId = syncInfo.folderId
            val targetFolderId = syncInfo.folderDestinationId
            // Moving from trash to permanent trash removes the messages
            if (MailBoxFolder.isTrash(sourceFolderId) && MailBoxFolder.isPermamentTrash(targetFolderId)) {
                val removeAllMessageCommand =
                        RemoveAllMessageCommand.Params(mailboxContext).withRemoveTime(syncInfo.localMoveTime)
                addCommand(RemoveAllMessageCommand(context, removeAllMessageCommand))
            } else {
                val moveAllMessageCommand = MoveAllMessageCommand.Params(
                        syncInfo.folderId,
                        syncInfo.folderDestinationId,
                        getLogin(mailboxContext),
                        toServerApi(mailboxContext)
                ).withMoveTime(syncInfo.localMoveTime)
                addCommand(MoveAllMessageCommand(context, moveAllMessageCommand))
            }
        }
    }
}
