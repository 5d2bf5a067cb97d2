/*
 * Deletes the references in one account folder whose sort token is below the folder sort key of a
 * given last item, and returns the number of deleted rows. When there is no last item, nothing is
 * deleted and the count is 0.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.logic.content.MailboxFolderKeyResolver
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.VisitableEntity

internal class RemoveObsoleteReferencesCmd(context: Context, params: RemoveObsoleteReferencesCmd.Params) : DatabaseCommand<RemoveObsoleteReferencesCmd.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {
    data class Params(val account: String,
                      val folderId: Long,
                      val lastItem: VisitableEntity<*>?)

    override fun load(dao: Dao<MailEntityReference, Int>): Response<MailEntityReference, Int> {
        val lastItem = params.lastItem ?: return Response(data = 0)

        /**
         * The last item's sort key inside this folder; references in the folder with a smaller
         * sort token are treated as obsolete and deleted.
         */
        val lastItemId = lastItem.acceptVisitor(MailboxFolderKeyResolver(params.folderId))
        val deleteBuilder = dao.deleteBuilder()
        /**
         * All four conditions must hold, so references in other accounts, in non-folder containers
         * or in other folders are never touched. lt is strict, so a reference whose sort token
         * equals the resolved key is kept.
         */
        deleteBuilder
                .where()
                .eq("account", params.account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", params.folderId)
                .and()
                .lt("sort_token", lastItemId)
        return Response(data = deleteBuilder.delete())
    }
}
