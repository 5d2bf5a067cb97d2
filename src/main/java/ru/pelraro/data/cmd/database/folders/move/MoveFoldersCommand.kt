/*
 * Moves every thread of the given folders into one destination folder as a chain of commands.
 * Construction queues a GetFoldersThreadsDbCmd. When it finishes, onExecuteCommand reads its map
 * of folder ids to thread ids and queues one MoveThreadsDbCmd per source folder. Each move result
 * goes to one shared ThreadMoveResultHandler. Once no commands remain, the collected FolderData
 * becomes the command's result. A failed lookup clears the queue and publishes the exception
 * instead.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.FolderData
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.cmd.database.folders.ThreadMoveResultHandler
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.StateKeeper

class MoveFoldersCommand(private val context: Context,
                         private val mailboxContext: MailboxContext,
                         folderInfos: List<FolderInfo>,
                         private val destinationFolderId: Long) : MailboxCommand() {

    private val threadMoveResultHandler = ThreadMoveResultHandler(context)

    init {
        // The status stays NOT_EXECUTED until the lookup fails or the last move finishes. If the
        // lookup returns an empty map, no moves are queued and this status remains.
        result = CommandStatus.NOT_EXECUTED<Any>()
        addCommand(GetFoldersThreadsDbCmd(context, folderInfos, mailboxContext))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> onExecuteCommand(command: Command<*, R>, commandContext: CommandContext): R? {
        var res = super.onExecuteCommand<R>(command, commandContext)
        if (command is GetFoldersThreadsDbCmd) {
            val response = res as AsyncDbHandler.CommonResponse<*, *>
            if (response.hasException()) {
                // Dropping the queued commands ends the chain, so nothing runs after a failed
                // lookup.
                removeAllCommands()
                res = AsyncDbHandler.CommonResponse<FolderData, FolderData>(response.exception) as R
                result = res
            } else {
                val idToThreadIdsMap = response.obj
                if (idToThreadIdsMap is Map<*, *>) {
                    val factory = StateKeeper.from(context).daoFactory
                    for (entry in idToThreadIdsMap.entries) {
                        val moveParams = MoveThreadsDbCmd.MoveParams(mailboxContext.profile.login,
                                entry.value as List<String>,
                                entry.key as Long,
                                destinationFolderId,
                                false)
                        // Each folder's thread list becomes one move from that folder to
                        // destinationFolderId, and all of these moves share the same DAO factory.
                        addCommand(MoveThreadsDbCmd(context, moveParams, factory))
                    }
                }
            }
        } else if (command is MoveThreadsDbCmd) {
            threadMoveResultHandler.handleResult(res as AsyncDbHandler.CommonResponse<*, *>)
            // buildFolderData runs only after the last queued move, so handleResult has already
            // seen every move result.
            if (!hasMoreCommands()) {
                res = AsyncDbHandler.CommonResponse<FolderData, FolderData>(threadMoveResultHandler.buildFolderData()) as R
                result = res
            }
        }
        return res
    }
}
