package ru.pelraro.logic.cmd.category

import android.content.Context
import ru.pelraro.data.cmd.server.ChangeMessageCategoryRequest
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.MailCommandStatus

/**
 * Wraps a single ChangeMessageCategoryRequest built from the sync info; the command's result stays
 * NOT_EXECUTED until that request reports back.
 */
class ChangeMessageCategoryCmd(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    private val syncInfo: ChangeMailCategorySyncInfo
) : MailboxCommand() {

    /**
     * The result is preset to NOT_EXECUTED so a run that never reaches the request does not read
     * as success.
     */
    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addChangeCommand()
    }

    override fun <R : Any> onExecuteCommand(command: Command<*, R>, selector: CommandContext): R? {
        val value = super.onExecuteCommand(command, selector)
        // A message that no longer exists on the server is treated as a successful change
        if (command is ChangeMessageCategoryRequest && (value is CommandStatus.OK<*> || value is MailCommandStatus.MESSAGE_NOT_EXIST<*>)) {
            result = CommandStatus.OK<Any>()
        } else {
            // Any other outcome, or any other command, passes the command's own result through
            // unchanged.
            result = command.result
        }
        return value
    }

    private fun addChangeCommand() {
        val params = ChangeMessageCategoryRequest.Params(
            BaseMailboxContext(mailboxContext.profile),
            syncInfo.addFilter,
            syncInfo.categoryName,
            syncInfo.dropCategory,
            syncInfo.mailId
        )
        addCommand(ChangeMessageCategoryRequest(context, params))
    }
}
