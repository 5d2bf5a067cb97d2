/*
 * Contract for building commands from a batch of pending actions mapped to their payloads.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

interface PendingActionCommandCreator<P> {
    fun createCommand(context: Context, clazz: Class<P>, columnId: String, params: Map<PendingSyncAction, P>): Command<*, *>? {
        // Only the keys matter for the reference command and the payloads are ignored here; an
        // empty map passes an empty set.
        return SyncReferenceCommands.create(context, params.keys, clazz, columnId)
    }

    fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Map<PendingSyncAction, P>): Command<*, *>?
}
