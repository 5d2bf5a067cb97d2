/*
 * Deletes every pending sync action stored for one login, together with the records those actions
 * point to. It reads the actions in id order, keeps their own ids, and groups the referenced ids
 * by action type. Each type's deleteActionsFactory then deletes its group through a DaoIdDeleter
 * that reaches other tables via this command's typed DAOs. The actions themselves are deleted
 * last, and the response carries the sum of all deleted rows.
 */
package ru.pelraro.data.cmd.database.sync

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.sync.base.DaoIdDeleter
import ru.pelraro.data.cmd.database.sync.base.SyncDaoProvider
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.sync.SyncActionType

class DeleteAllPendingSyncActionDbCmd(mContext: Context, private val login: String) : DatabaseCommand<PendingSyncAction, PendingSyncAction, Int>(mContext, PendingSyncAction::class.java, null) {

    /**
     * Passes getTypedDao on to the deleter, so it can open a DAO for any entity class an action
     * type names.
     */
    private val daoProvider = object : SyncDaoProvider {
        override fun <T> getDao(entityClass: Class<T>): Dao<T, Int> {
            return getTypedDao(entityClass)
        }
    }

    override fun load(pendingSyncActionDao: Dao<PendingSyncAction, Int>): CommonResponse<PendingSyncAction, Int> {
        var counter = 0
        val foldersToDelete = HashMap<SyncActionType, MutableList<Int>>()
        val idsToDelete = mutableListOf<Int>()
        var syncAction: PendingSyncAction
        // order by id to process actions FIFO
        val collectedActions = pendingSyncActionDao.queryBuilder().orderBy("id", true)
                .where()
                .eq("login", login)
                .iterator()
        while (collectedActions.hasNext()) {
            syncAction = collectedActions.next()

            val actionId = syncAction.id
            idsToDelete.add(actionId)
            (foldersToDelete[syncAction.actionType] ?: mutableListOf<Int>().apply {
                foldersToDelete[syncAction.actionType] = this
            }) += syncAction.actionId
        }
        collectedActions.close()
        // first, try to clean up synced info
        val compositeDeleter = DaoIdDeleter(daoProvider)
        for ((key, list) in foldersToDelete.entries) {
            counter += key.deleteActionsFactory.deleteByIds(compositeDeleter, list)
        }
        // then clean up pending actions
        counter += pendingSyncActionDao.deleteIds(idsToDelete)
        return CommonResponse(counter)
    }
}
