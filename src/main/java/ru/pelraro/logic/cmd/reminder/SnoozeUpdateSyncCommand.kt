/*
 * Writes a new snooze date for one message to the local database, then records what has to be sent
 * to the server: a ChangeSnoozeSyncInfo row, a CHANGE_MAIL_SNOOZE sync action pointing at that
 * row, and finally the default prefetch commands. Each step is added from onExecuteCommand only
 * after the previous one succeeds. The order is therefore database update, sync reference insert,
 * sync action insert, then prefetch, and a failed step ends the chain there.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.InsertSyncActionToDb
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.prefetch.MailboxPrefetchCommands
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Команда, которая записывает данные о запросе изменения или удаления snooze
 * в БД, а так же необходимую запись для [SyncActionType.CHANGE_MAIL_SNOOZE].
 * Для того, чтобы подключить механизм Prefetch,
 * добавяем в конец цепочки соответствующие комманды.
 */
class SnoozeUpdateSyncCommand(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    private val messageId: String,
    private val snoozeDate: Long,
    private val needRemove: Boolean
) : MailboxCommand() {

    private val accountName = mailboxContext.profile.login

    init {
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        val params = UpdateSnoozeDbCmd.Params(mailboxContext.profile.login, messageId, snoozeDate)
        addCommand(UpdateSnoozeDbCmd(context, params))
    }

    override fun <Result : Any?> onExecuteCommand(command: Command<*, Result>, selector: CommandContext): Result? {
        val result = super.onExecuteCommand(command, selector)

        when (command) {
            is UpdateSnoozeDbCmd -> {
                val output = result as AsyncDbHandler.CommonResponse<*, *>
                // The update's obj is read as a Long id. A null or non-Long obj, a negative value
                // or an unsuccessful response stops the chain, so no sync info is written.
                val id = output.obj as? Long
                if (output.isSuccess && id != null && id >= 0) {
                    val changeSnoozeSyncInfo =
                        ChangeSnoozeSyncInfo(accountName, messageId, snoozeDate, id, needRemove)
                    addCommand(SyncReferenceCommands.create(context, changeSnoozeSyncInfo))
                }
            }
            is InsertSyncReferenceInfoCommand -> {
                if (result is AsyncDbHandler.CommonResponse<*, *> && result.count > 0) {
                    // The stored entity is expected to come back with its id set; it.id!! throws
                    // if it is null.
                    val changeSnoozeSyncInfo = result.item as ChangeSnoozeSyncInfo?
                    changeSnoozeSyncInfo?.let {
                        val syncActionParams = InsertSyncActionToDb.SyncActionParams(
                            SyncActionType.CHANGE_MAIL_SNOOZE, it.id!!, mailboxContext.profile.login)
                        addCommand(InsertSyncActionToDb(context, syncActionParams))
                    }
                }
            }
            is InsertSyncActionToDb -> if (result != null) {
                // Any non-null result counts as success here, so prefetch commands are appended
                // only after the sync action insert returns something.
                addPrefetchCommands()
            }
        }
        return result
    }

    private fun addPrefetchCommands() {
        // Commands are added in the order createDefaultCommands returns them, after everything
        // already queued.
        val commands = MailboxPrefetchCommands(context, mailboxContext).createDefaultCommands()
        for (command in commands) {
            addCommand(command)
        }
    }
}
