/*
 * Merges a chunk of mail entity references for one folder into the database, then stores the
 * entities behind them and clears account data that nothing refers to. createMerger gives the base
 * merge a delegate limited to the account and folder. load runs that base merge first, then the
 * insert, then the cleanup. The base merge result is returned only when both later steps succeed.
 * An SQLException in either step replaces it with an error response.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.action.ClearAccountDataAction
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction
import ru.pelraro.logic.content.ContentMerger
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.util.log.Log
import java.sql.SQLException

internal class MergeMailEntityReference(context: Context, private val params: MergeMailEntityReference.MergeParams) : MergeChunkToDb<MergeMailEntityReference.MergeParams, MailEntityReference, String>(context, MailEntityReference::class.java, params) {
    override fun createMerger(dao: Dao<MailEntityReference, String>): ContentMerger.MergeAdapter<String, MailEntityReference> {
        return MailEntityReferenceMergerDelegate(dao, FolderReferenceQuery(params.account, params.folderId, false))
    }

    override fun load(dao: Dao<MailEntityReference, String>): AsyncDbHandler.CommonResponse<MailEntityReference, String> {
        val result = super.load(dao)
        try {
            val inserted = InsertMailEntitiesDbAction(asDaoFactory())
                    .insertEntities(params.entities)
            log.d("Inserted $inserted entities")
        } catch (e: SQLException) {
            log.d("Unable to insert entities", e)
            // Returning here skips the cleanup step and discards the merge result, although the
            // merge itself has already run.
            return Response(e)
        }
        try {
            val count = ClearAccountDataAction(asDaoFactory())
                    .clearAccount(params.account, false)
            log.d("Cleaned $count unreferred entities")
        } catch (e: SQLException) {
            log.e("Unable to clean up unreferred mail entities", e)
            return Response(e)
        }
        return result
    }

    /**
     * The folder id is kept for the merge delegate's query. The two trailing null arguments are
     * fixed for every reference chunk built through these params.
     */
    class MergeParams(items: MutableList<MailEntityReference>,
                      val entities: List<VisitableEntity<*>>,
                      accountName: String,
                      val folderId: Long,
                      clearAllRows: Boolean,
                      clearFolderOnly: Boolean) : MergeChunkToDb.ChunkParams<MailEntityReference>(items, accountName, clearAllRows, clearFolderOnly, null, null)

    private companion object {
        private val log = Log.getLog(MergeMailEntityReference::class.java)
    }
}
