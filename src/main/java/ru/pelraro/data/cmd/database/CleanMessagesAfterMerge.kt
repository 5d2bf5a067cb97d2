/*
 * Deletes messages of one account and folder that carry a mail_thread_id, gated by a NOT EXISTS
 * check on a subquery built over the MailThread table. Messages with a null thread reference are
 * never touched.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class CleanMessagesAfterMerge(context: Context, params: CleanMergeParams) : DatabaseCommand<CleanMessagesAfterMerge.CleanMergeParams, MailMessage, String>(context, MailMessage::class.java, params) {

    override fun load(dao: Dao<MailMessage, String>): CommonResponse<MailMessage, String> {
        val mailThreadBuilder = getDao(MailThread::class.java).queryBuilder()
        val where = mailThreadBuilder.where()
        val whereCondition = "".format("mail_thread_id", "mail_thread", "")
        where.raw(whereCondition)
        // Deletes the folder's messages whose thread reference has no matching thread
        val builder = dao.deleteBuilder()
        builder.where()
                .eq("account", params.account)
                .and().eq("mFolder", params.folderId)
                .and().isNotNull("mail_thread_id")
                .and().not().exists(mailThreadBuilder)
        // The response holds the number of deleted rows.
        return CommonResponse(builder.delete())
    }

    /**
     * account and folderId together select which messages are scanned, and toString prints both.
     */
    data class CleanMergeParams(val account: String, val folderId: Long) {
        override fun toString(): String {
            return "Params(account=$account, folderId=$folderId)"
        }
    }
}
