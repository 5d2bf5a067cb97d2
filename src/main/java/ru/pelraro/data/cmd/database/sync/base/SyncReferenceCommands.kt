/*
 * The two create overloads pick a command from their arguments. A single entity builds an insert
 * command that uses the entity's runtime class. A set of actions together with a class and a
 * column builds the matching reference delete command.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import ru.pelraro.data.cache.Copyable
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.sync.PendingSyncAction

class SyncReferenceCommands {

    companion object Factory {
        /**
         * JvmStatic lets Java callers use the insert factory without going through Factory.
         */
        @JvmStatic
        fun <D : Copyable<D>> create(context: Context, params: D): DatabaseCommand<D, D, Int> = InsertSyncReferenceInfoCommand(context, params, params.javaClass)

        fun <D> create(context: Context, pendingSyncActions: Set<PendingSyncAction>, clazz: Class<D>, columnId: String): DatabaseCommand<Set<PendingSyncAction>, D, Int> {
            return DeleteSyncReferenceInfoCommand(context, pendingSyncActions, clazz, columnId)
        }
    }


}
