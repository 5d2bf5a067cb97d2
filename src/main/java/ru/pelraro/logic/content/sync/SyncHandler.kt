/*
 * Base for handlers of one sync info class P, each pairing an id reader and a collector with that
 * class. The class given at construction also backs getClazz and the default second collector.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import java.util.Queue
import kotlin.Pair
import ru.pelraro.data.cmd.database.sync.base.CompositeCreator
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory
import ru.pelraro.logic.cmd.sync.pending.creator.MapCommandCreator

/**
 * Base for handlers of one sync info class; subclasses supply the id and the collector.
 */
abstract class SyncHandler<P>(private val clazz: Class<P>) {
    @Throws(SQLException::class)
    open fun createQueue(compositeCreator: CompositeCreator, pendingSyncActions: List<PendingSyncAction>): Pair<Int, Queue<PendingSyncStepFactory>> {
        // Passes this handler to the creator, which returns a count and a queue of step factories.
        return compositeCreator.create(pendingSyncActions, this)
    }
    open fun getClazz() = clazz
    abstract fun getId(value: P): Int
    abstract fun createCollector(): SyncActionHandler<P>
    /**
     * Defaults the id column to "id"; subclasses may override it for other tables.
     */
    open fun getIdColumn() = "id"

    // Collects all actions that are being undone
    open fun createCollector2(): SyncActionHandler<P> {
        // Built from the stored class and getIdColumn, so a subclass that overrides the column
        // changes this collector too; each call makes a new collector.
        return MapSyncCollector(clazz, getIdColumn(), MapCommandCreator())
    }
}
