package ru.pelraro.data.cmd.database.sync

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.util.LinkedList
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.sync.base.SyncDaoProvider
import ru.pelraro.data.cmd.database.sync.base.DefaultSyncActionPlanner
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.content.MailboxContext

/**
 * Selects the oldest run of pending actions of one type for the current login and turns that run
 * into a queue of sync steps.
 */
class SelectPendingSyncActionCommand(context: Context, private val mailboxContext: MailboxContext) : DatabaseCommand<Void, PendingSyncAction, Int>(context, PendingSyncAction::class.java, null) {

    private val daoProvider = object : SyncDaoProvider {
        override fun <T> getDao(entityClass: Class<T>): Dao<T, Int> {
            return getTypedDao(entityClass)
        }
    }

    override fun load(pendingSyncActionDao: Dao<PendingSyncAction, Int>): CommonResponse<PendingSyncAction, Int> {
        var syncAction: PendingSyncAction? = null
        // order by id to process actions FIFO
        val collectedActions = pendingSyncActionDao.queryBuilder().orderBy("id", true)
                .where()
                .eq("login", mailboxContext.profile.login)
                .iterator()
        val queue = LinkedList<PendingSyncAction>()
        // first() returns the oldest action or null when the login has none; in the null case the
        // queue stays empty.
        syncAction = collectedActions.first()
        syncAction?.let { queue.offer(it) }

        while (collectedActions.hasNext()) {
            val nextAction = collectedActions.next()
            // check if new found action is of the same type as first,
            // if not, it means that we found all actions that need to be processed
            if (syncAction?.actionType == nextAction.actionType) {
                queue.offer(nextAction)
            } else {
                break
            }
        }
        collectedActions.close()
        // generate set of commands to sync all needed folders in proper order
        return if (queue.isNotEmpty()) {
            // The non-null assertion holds because the queue is non-empty only when the first
            // action was found.
            val pendingActions = syncAction!!.actionType.getSyncActionsFactory<Any>().createQueue(DefaultSyncActionPlanner(daoProvider), queue)
            // The first value of the pair counts the stale actions deleted by the planner, and the
            // second is the step queue.
            CommonResponse(null, pendingActions.first, pendingActions.second)
        } else {
            CommonResponse(null, 0, LinkedList<PendingSyncStepFactory>())
        }
    }
}
