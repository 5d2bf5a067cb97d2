/*
 * Keeps the first pending sync action it is offered, paired with its value, and later wraps that
 * pair in a single-action step factory. Callers first offer actions through matches and then ask
 * for the factory. Until an action is offered, there is nothing to build.
 */
package ru.pelraro.logic.content.sync

import kotlin.Pair
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.cmd.pendingsync.factory.SinglePendingAction
import ru.pelraro.logic.cmd.sync.pending.creator.PairCommandCreator

class FirstSyncCollector<P>(private val type: Class<P>, private val idColumn: String, private val creator: PairCommandCreator<P>) : SyncActionHandler<P> {
    /**
     * Null until the first offer, and never cleared afterwards.
     */
    private var pending: Pair<PendingSyncAction, P>? = null

    // Only the first offered action is kept; later ones are rejected
    override fun matches(action: PendingSyncAction, value: P): Boolean {
        return if (pending == null) {
            pending = createPair(action, value)
            true
        } else {
            false
        }
    }

    override fun getCommandFactory(): PendingSyncStepFactory? {
        // Returns null when matches was never called; otherwise it wraps the stored pair.
        return pending?.let {
            SinglePendingAction(type, idColumn, creator, it)
        }
    }

    private fun <P> createPair(action: PendingSyncAction, value: P): Pair<PendingSyncAction, P> {
        return Pair(action, value)
    }
}
