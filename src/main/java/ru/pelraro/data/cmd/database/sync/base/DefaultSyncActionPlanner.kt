/*
 * Turns a run of pending sync actions into a queue of step factories. It loads the records the
 * actions reference, in the order of the handler's id column. Each record, with its matching
 * action, is offered to two collectors: a first-directive collector and a current collector that
 * is replaced when neither accepts. Actions left without a record are deleted, and that count is
 * returned paired with the queue.
 */
package ru.pelraro.data.cmd.database.sync.base

import java.util.LinkedList
import java.util.Queue
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.content.sync.SyncHandler

class DefaultSyncActionPlanner(private val daoProvider: SyncDaoProvider) : CompositeCreator {

    /**
     * This is a field, so a second create call on the same planner appends to the queue it
     * returned earlier.
     */
    private val pendingCommands = LinkedList<PendingSyncStepFactory>()

    override fun <P> create(pendingActions: List<PendingSyncAction>, actionParams: SyncHandler<P>): Pair<Int, Queue<PendingSyncStepFactory>> {
        var counter = 0

        val mutablePendingActions = pendingActions.toMutableList()
        var collector = actionParams.createCollector()
        val firstDirectiveCollector = actionParams.createCollector2()

        val dao = daoProvider.getDao(actionParams.getClazz())

        val iterator = dao.queryBuilder().orderBy(actionParams.getIdColumn(), true).where().`in`(actionParams.getIdColumn(), pendingActions.mapTo(ArrayList<Int>(pendingActions.size)) { it.actionId }).iterator()
        while (iterator.hasNext()) {
            val remoteData = iterator.next()
            val directiveId = actionParams.getId(remoteData)

            val myAction = mutablePendingActions.find { it.actionId == directiveId }
            if (myAction != null) {
                // The first-directive collector is asked first, then the current one; if both
                // refuse, the current collector's factory is queued if it has one, and a fresh
                // collector takes the pair.
                if (!firstDirectiveCollector.matches(myAction, remoteData) && !collector.matches(myAction, remoteData)) {
                    // create command only if some actions are collected
                    collector.commandFactory?.let { pendingCommands.add(it) }
                    collector = actionParams.createCollector()
                    collector.matches(myAction, remoteData)
                }
                // Removing each matched action leaves only the actions with no loaded record for
                // deleteActions.
                mutablePendingActions.remove(myAction)
            }

        }
        iterator.close()

        // all actions that are left should be deleted, as there are no more reference for it
        counter += deleteActions(mutablePendingActions)

        // create command for previous unfinished collection
        collector.commandFactory?.let { pendingCommands.add(it) }
        // create command for first collection/directive
        firstDirectiveCollector.commandFactory?.let { pendingCommands.addFirst(it) }

        return Pair(counter, pendingCommands)
    }

    private fun deleteActions(succeedActions: List<PendingSyncAction>): Int {
        var counter = 0
        if (succeedActions.isNotEmpty()) {
            val pendingActionDao = daoProvider.getDao(PendingSyncAction::class.java)
            counter += pendingActionDao.delete(succeedActions)
        }
        return counter
    }

}
