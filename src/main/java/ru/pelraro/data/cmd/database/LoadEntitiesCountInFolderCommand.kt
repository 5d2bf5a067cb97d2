/*
 * Counts how many entities of a folder remain after skipping params.offset, capped by
 * params.limit. It loads the entities from offset zero up to limit through the reference action,
 * then subtracts offset from their number and clamps the result at zero. For example, with limit
 * 50 and 30 entities, an offset of 20 gives 10 and an offset of 40 gives 0. An SQLException is
 * returned inside a failed Response rather than thrown.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import ru.pelraro.data.cmd.database.DbResult.Response
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.logic.content.MailEntityReference

class LoadEntitiesCountInFolderCommand(
    context: Context,
    params: Params
) : DatabaseCommand<LoadEntitiesCountInFolderCommand.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    override fun load(referenceDao: Dao<MailEntityReference, Int>): Response<MailEntityReference, Int> =
            try {
                LoadEntitiesInFolderFromReferencesDbAction(asDaoFactory()).loadEntities(
                        account = params.account,
                        containerId = params.folderId,
                        offset = 0L,
                        limit = params.limit.toLong(),
                        excludeMetaThreads = params.readableOnly
                    )
                    .size
                    .minus(params.offset)
                    .coerceAtLeast(0)
                    .let(::Response)
            } catch (e: SQLException) {
                Response(e as Exception)
            }

    data class Params(
            val account: String,
            val folderId: Long,
            val readableOnly: Boolean,
            val offset: Int,
            val limit: Int
    )
}
