/*
 * Sets a new snooze date on one message and keeps its thread in step. load finds the message by id
 * and account and saves the new date. If the message has a non-blank thread id,
 * ThreadSnoozeUpdater then recomputes the thread's snooze date as the largest among its messages.
 * The response holds the message's previous snooze date, or -1 when no message matched.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class UpdateSnoozeDbCmd(context: Context, params: Params) :
    DatabaseCommand<UpdateSnoozeDbCmd.Params, MailMessage, String>(
        context,
        MailMessage::class.java,
        params
    ) {

    data class Params(
        val accountName: String,
        val messageId: String,
        val snoozeDate: Long
    )

    override fun load(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        val mailMessage = dao.queryBuilder().where()
            .eq("_id", params.messageId)
            .and()
            .eq("account", params.accountName)
            .queryForFirst()

        val oldSnoozeDate = if (mailMessage != null) {
            val result = mailMessage.snoozeDate
            mailMessage.snoozeDate = params.snoozeDate
            dao.update(mailMessage)
            // The thread is recomputed after dao.update, so the new date counts toward the
            // maximum. For example, messages at 100 and 300, with the 300 one changed to 500, give
            // the thread 500.
            mailMessage.mailThreadId.takeUnless { it.isNullOrBlank() }?.let { threadsId ->
                syncThreadSnoozeDate(threadsId)
            }
            result
        } else {
            -1L
        }
        return AsyncDbHandler.CommonResponse(oldSnoozeDate)
    }

    private fun syncThreadSnoozeDate(threadsId: String): Int {
        val updater = ThreadSnoozeUpdater(
            params.accountName,
            getTypedDao(MailMessage::class.java),
            getTypedDao(MailThread::class.java)
        )
        return updater.updateThreadSnooze(threadsId)
    }
}
