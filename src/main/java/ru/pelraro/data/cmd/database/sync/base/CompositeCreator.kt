/*
 * Plans how one kind of pending sync action is sent. Given the actions and a SyncHandler, it
 * returns how many actions were taken and the queue of step factories to run in order.
 */
package ru.pelraro.data.cmd.database.sync.base

import java.util.Queue
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.content.sync.SyncHandler

/**
 * Turns pending sync actions of one kind into the queue of steps that send them; the first of the
 * pair is how many actions were taken.
 */
interface CompositeCreator {
    fun <P> create(pendingActions: List<PendingSyncAction>, actionParams: SyncHandler<P>): Pair<Int, Queue<PendingSyncStepFactory>>
}
