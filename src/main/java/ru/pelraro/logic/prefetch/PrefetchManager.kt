/*
 * Builds the prefetch commands for one mailbox by creating a new MailboxPrefetchCommands on each
 * call and returning its default list.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command

class PrefetchManager(
    private val context: Context,
    private val mailboxContext: MailboxContext
) {

    fun buildCommands(): List<Command<*, *>> {
        return MailboxPrefetchCommands(context, mailboxContext).createDefaultCommands()
    }
}
