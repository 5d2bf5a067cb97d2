/*
 * Map-based creator whose account command is always null, so only the inherited createCommand,
 * built from the map's keys, yields a command.
 */
package ru.pelraro.logic.cmd.sync.pending.creator

import android.content.Context
import ru.pelraro.data.entities.sync.PendingSyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class MapCommandCreator<P> : PendingActionCommandCreator<P> {
    override fun createMailboxCommand(context: Context, mailboxContext: MailboxContext, params: Map<PendingSyncAction, P>): Command<*, *>? {
        return null
    }
}
