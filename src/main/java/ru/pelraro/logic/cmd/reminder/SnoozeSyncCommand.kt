/*
 * Sends one pending snooze change for a message to the server and, if the server rejects it as
 * ERROR_DATE_RANGE or MESSAGE_NOT_EXIST, restores the previous snooze date locally. The chain
 * starts by selecting the stored ChangeSnoozeSyncInfo row. Each finished sub-command comes back
 * through onExecuteCommand, which picks the next one: select, then a remove or update request,
 * then, on those two rejections only, a local rollback write followed by removal of the sync row.
 * The command result stays NOT_EXECUTED until one of the branches sets OK.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.my.mail.R
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.reminder.RemoveChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.SelectChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.server.RemoveSnoozeRequest
import ru.pelraro.data.cmd.server.UpdateSnoozeRequest
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.util.reporter.BaseAppReporter
import ru.pelraro.util.reporter.SoundAppReporter

/**
 * Класс-команда для отправки запросов изменения и удаления snooze с синхронизацией.
 * Для хранения информации о запросе используется таблица [ChangeSnoozeSyncInfo].
 *
 * @param id идентификатор выбираемой записи [ChangeSnoozeSyncInfo]
 */
class SnoozeSyncCommand(
    private val context: Context,
    private val mailboxContext: MailboxContext,
    id: Int
) : MailboxCommand() {

    /**
     * Params of RemoveSnoozeRequest and UpdateSnoozeRequest are cast to this type on rollback, so
     * both must implement it; the previous date is what the local database is reset to.
     */
    interface RollbackParams {
        fun getMailId(): String

        fun getPrevSnoozeDate(): Long
    }

    init {
        // Stays NOT_EXECUTED unless a later branch sets OK; for example, a request that fails with
        // a status other than the two handled rejections leaves it unchanged.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        addCommand(SelectChangeSnoozeSyncInfoCommand(context, id))
    }

    override fun <Result : Any?> onExecuteCommand(command: Command<*, Result>, selector: CommandContext): Result? {
        val result = super.onExecuteCommand(command, selector)

        when {
            command is SelectChangeSnoozeSyncInfoCommand -> {
                val output = (result as AsyncDbHandler.CommonResponse<*, *>)
                // Exactly one row means a pending change; zero rows, or any other count, means
                // there is nothing to sync, and the command ends with OK at once.
                if (output.count == 1) {
                    val changeSnoozeSyncInfo = output.item as ChangeSnoozeSyncInfo
                    sendSnoozeRequest(changeSnoozeSyncInfo)
                } else {
                    // Если синхронизация не нужна, команда все равно завершается успешно
                    setResult(CommandStatus.OK<Any>())
                }
            }
            command is RemoveSnoozeRequest || command is UpdateSnoozeRequest -> {
                if (result is CommandStatus.OK<*>) {
                    setResult(CommandStatus.OK<Any>())
                } else if (result is MailCommandStatus.ERROR_DATE_RANGE<*> || result is MailCommandStatus.MESSAGE_NOT_EXIST<*>) {
                    // Возвращаем старые данные в БД
                    showUpdateFailedMessage()

                    // Params of both request types are cast here; a request whose params do not
                    // implement RollbackParams would throw ClassCastException.
                    val params = command.getParams() as RollbackParams
                    updateSnoozeDb(params.getMailId(), params.getPrevSnoozeDate())
                }
            }
            // In this class UpdateSnoozeDbCmd is added only by the rollback path; once the old
            // date is written back, the sync row for the same message id is removed.
            command is UpdateSnoozeDbCmd -> {
                val params = command.getParams() as UpdateSnoozeDbCmd.Params
                removeChangeSnoozeSyncInfo(params.messageId)
            }
            // Last step of the rollback path, which ends the command with OK.
            command is RemoveChangeSnoozeSyncInfoCommand -> {
                setResult(CommandStatus.OK<Any>())
            }
        }
        return result
    }

    private fun removeChangeSnoozeSyncInfo(id: String) {
        val removeParams = RemoveChangeSnoozeSyncInfoCommand.Params(mailboxContext.profile.login, id)
        addCommand(RemoveChangeSnoozeSyncInfoCommand(context, removeParams))
    }

    private fun updateSnoozeDb(id: String, snoozeDate: Long) {
        val params = UpdateSnoozeDbCmd.Params(mailboxContext.profile.login, id, snoozeDate)
        addCommand(UpdateSnoozeDbCmd(context, params))
    }

    private fun showUpdateFailedMessage() {
        // Posted to the main looper because showing the message is UI work, while onExecuteCommand
        // may run on another thread.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                SoundAppReporter.from(context).createBuilder().text(context.getString(R.string.remind_update_failed))
                    .setPeriod(BaseAppReporter.Period.LONG).show()
            }
        })
    }

    private fun sendSnoozeRequest(changeSnoozeSyncInfo: ChangeSnoozeSyncInfo) {
        addCommand(
            if (changeSnoozeSyncInfo.needRemove) {
                RemoveSnoozeRequest(
                    context,
                    RemoveSnoozeRequest.Params(
                        mailboxContext,
                        changeSnoozeSyncInfo.messageId,
                        changeSnoozeSyncInfo.prevDate
                    )
                )
            } else {
                UpdateSnoozeRequest(
                    context,
                    UpdateSnoozeRequest.Params(
                        MailboxUtils.getLogin(mailboxContext),
                        MailboxUtils.toServerApi(mailboxContext),
                        changeSnoozeSyncInfo.messageId,
                        changeSnoozeSyncInfo.date,
                        changeSnoozeSyncInfo.prevDate
                    )
                )
            }
        )
    }
}
