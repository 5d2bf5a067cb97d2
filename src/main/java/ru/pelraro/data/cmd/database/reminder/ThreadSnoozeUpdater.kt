/*
 * Recomputes a thread's snooze date from its messages, limited to one account. updateThreadSnooze
 * reads the snooze_date of that thread's messages in descending order and takes the first, which
 * is the largest. It writes that value to the matching thread row and returns the number of rows
 * updated.
 */
package ru.pelraro.data.cmd.database.reminder

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class ThreadSnoozeUpdater(
    private val account: String,
    private val messagesDao: Dao<MailMessage, Any>,
    private val threadDao: Dao<MailThread, Any>
) {

    fun updateThreadSnooze(threadId: String): Int {
        // Take the largest snooze_date among the thread's messages
        val queryBuilder = messagesDao.queryBuilder()
        queryBuilder.orderBy("snooze_date", false)
        queryBuilder.selectColumns("snooze_date").where()
            .eq("mail_thread_id", threadId)
            .and()
            .eq("account", account)
        val lastMessage = queryBuilder.queryForFirst()
        // A thread with no messages for this account has its snooze_date set to 0.
        val snoozeDate = lastMessage?.snoozeDate ?: 0L

        // Store that value as the thread's snooze_date
        val updateBuilder = threadDao.updateBuilder()
        updateBuilder.where()
            .eq("account", account)
            .and()
            .eq("_id", threadId)
        updateBuilder.updateColumnValue("snooze_date", snoozeDate)
        return updateBuilder.update()
    }
}
