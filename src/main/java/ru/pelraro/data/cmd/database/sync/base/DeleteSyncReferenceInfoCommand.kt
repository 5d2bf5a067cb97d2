/*
 * Deletes the reference rows whose columnId value matches any action's actionId, then deletes
 * those pending actions, and returns the combined row count.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.sync.PendingSyncAction

class DeleteSyncReferenceInfoCommand<D>(context: Context, pendingSyncActions: Set<PendingSyncAction>, clazz: Class<D>, private val columnId: String) : DatabaseCommand<Set<PendingSyncAction>, D, Int>(context, clazz, pendingSyncActions) {
    override fun load(dao: Dao<D, Int>): CommonResponse<D, Int> {
        val referenceIds = params.mapTo(ArrayList(params.size)) { it.actionId }
        var deletedCounter = 0
        // A single delete with an in clause removes every match; actions referencing 5 and 7
        // delete the rows whose columnId is 5 or 7.
        val delete = dao.deleteBuilder()
        delete.where().`in`(columnId, referenceIds)
        deletedCounter += delete.delete()

        deletedCounter += getTypedDao<PendingSyncAction, Any>(PendingSyncAction::class.java).delete(params)
        return CommonResponse(deletedCounter)
    }
}
