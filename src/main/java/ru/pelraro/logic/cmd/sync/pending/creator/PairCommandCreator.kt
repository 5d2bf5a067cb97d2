/*
 * Contract for building both commands of one pending action from a pair of the action and its
 * payload.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

interface PairCommandCreator<P> {
    fun createCommand(context: Context, clazz: Class<P>, columnId: String, params: Pair<PendingSyncAction, P>): Command<*, *>? {
        // Wrapping the action in a one-element set reuses the same SyncReferenceCommands.create
        // that the map-based creator feeds with all its keys.
        return SyncReferenceCommands.create(context, setOf(params.first), clazz, columnId)
    }

    fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Pair<PendingSyncAction, P>): Command<*, *>?
}
