/*
 * Wraps a map of pending sync actions and their payloads together with a creator, and builds
 * commands by handing the whole map to that creator. createCommand builds the reference command
 * from the map's keys, and createCommandForAccount builds the account command.
 */
package ru.pelraro.logic.cmd.pendingsync.factory

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.cmd.sync.pending.creator.PendingActionCommandCreator
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class CompositePendingAction<P>(private val clazz: Class<P>,
                                private val columnId: String,
                                private val synCmdCreator: PendingActionCommandCreator<P>,
                                private val params: Map<PendingSyncAction, P>) : PendingSyncStepFactory {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CompositePendingAction<*>

        if (clazz != other.clazz) return false
        if (columnId != other.columnId) return false
        // Creators are compared by class only, so two factories holding separate instances of the
        // same creator type are equal. hashCode leaves the creator out, which keeps it consistent
        // with this.
        if (synCmdCreator.javaClass != other.synCmdCreator.javaClass) return false
        if (params != other.params) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clazz.hashCode()
        result = 31 * result + columnId.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }

    override fun createCommandForAccount(context: Context, mailboxContext: MailboxContext): Command<*, *>? {
        return synCmdCreator.createMailboxCommand(context, mailboxContext, params)
    }

    override fun createCommand(context: Context): Command<*, *>? {
        return synCmdCreator.createCommand(context, clazz, columnId, params)
    }
}
