package ru.pelraro.logic.cmd.folder

import android.content.Context
import ru.pelraro.data.cmd.server.MarkAllMessageCommand
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * When syncInfo is null no command is queued, so the result stays NOT_EXECUTED.
 */
class MarkFolderSyncCmd(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    private val syncInfo: ChangeFolderMarkSyncInfo?
) : MailboxCommand() {

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addMarkCommand()
    }

    override fun <R : Any> onExecuteCommand(command: Command<*, R>, selector: CommandContext): R? {
        val value = super.onExecuteCommand(command, selector)
        if (command is MarkAllMessageCommand) {
            // The mark command's returned value becomes this command's result directly, with no
            // extra status mapping.
            result = value
        } else {
            result = command.result
        }
        return value
    }

    private fun addMarkCommand() {
        if (syncInfo != null) {
            val markParams = MarkAllMessageCommand.Params
                .markSyncOperation(mailboxContext, syncInfo.folderId, syncInfo.localMarkTime, syncInfo.operation)
            addCommand(MarkAllMessageCommand(context, markParams))
        }
    }
}
