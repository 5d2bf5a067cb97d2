/*
 * Collects, for each requested folder, the ids of mail threads that have a representation row in
 * that folder and belong to the current profile's login. load walks the FolderInfo list. For each
 * folder it queries thread representations filtered by folder_id and by an IN sub-query of thread
 * ids whose account equals that login. The matching mailThreadId values form a list keyed by
 * folder id in the response.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailboxContext

class GetFoldersThreadsDbCmd(
    context: Context,
    params: List<FolderInfo>,
    private val mailboxContext: MailboxContext
) : DatabaseCommand<List<FolderInfo>, MailMessage, String>(context, MailMessage::class.java, params) {

    override fun load(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        val folderThreadsMap = HashMap<Long, List<String>>()
        for (folderInfo in params) {
            // A folder id repeated in params is queried again and overwrites its entry, so each
            // key appears once. An empty params list yields an empty map.
            folderThreadsMap[folderInfo.folderId] = loadThreadIds(folderInfo.folderId)
        }

        return AsyncDbHandler.CommonResponse(folderThreadsMap)
    }

    private fun loadThreadIds(folderId: Long): List<String> {
        return buildThreadRepresentationQuery(folderId).iterator().asSequence<MailThreadRepresentation>()
            .map { it.mailThreadId }.toList()
    }

    private fun buildThreadRepresentationQuery(folderId: Long): QueryBuilder<MailThreadRepresentation, Int> {
        val mailThreadRepDao = getTypedDao<MailThreadRepresentation, Int>(MailThreadRepresentation::class.java)
        val query = mailThreadRepDao.queryBuilder()
        query.where().eq("folder_id", folderId).and()
            .`in`("mail_thread", isAllAccounts().selectColumns("id"))
        return query
    }

    // Sub-query selecting the threads of the current account
    private fun isAllAccounts(): QueryBuilder<MailThread, String> {
        val threadDao = getTypedDao<MailThread, String>(MailThread::class.java)
        return threadDao.queryBuilder().apply {
            where().eq("account", mailboxContext.profile.login)
        }
    }
}
