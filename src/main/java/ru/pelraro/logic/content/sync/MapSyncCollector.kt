/*
 * Gathers every pending sync action that is in undo status, keyed by the action, and builds one
 * composite step factory over all of them. Actions must be offered through matches before the
 * factory is requested. An empty map yields no factory.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.CompositePendingAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.cmd.sync.pending.creator.PendingActionCommandCreator

class MapSyncCollector<P>(private val type: Class<P>, private val idColumn: String, private val creator: PendingActionCommandCreator<P>) : SyncActionHandler<P> {
    private val actions = mutableMapOf<PendingSyncAction, P>()

    // Only actions in undo status are accepted
    override fun matches(action: PendingSyncAction, value: P): Boolean {
        return if (action.isStatusUndo) {
            // Offering an equal action again replaces its stored value instead of adding a second
            // entry.
            actions[action] = value
            true
        } else {
            false
        }
    }

    override fun getCommandFactory(): PendingSyncStepFactory? {
        // If any undo action was accepted, the whole map goes into a single composite factory;
        // otherwise the result is null.
        return if (actions.isNotEmpty()) {
            CompositePendingAction(type, idColumn, creator, actions)
        } else {
            null
        }
    }
}
