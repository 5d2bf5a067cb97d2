/*
 * Builds the background sync commands used to prefetch one mailbox. When the thread preference is
 * off, meaning threads are disabled for the profile and the CONTEXT_BY_SERVICE feature rule fails,
 * a plain load command for the given params is added. Otherwise an ids command is built from
 * collected thread ids. The preference is checked separately in createCommands and in
 * collectThreadIds. If both checks give the same answer, the list holds exactly one command.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.FeatureRule
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

class MailboxPrefetchCommands(
        private val context: Context,
        private val mailboxContext: MailboxContext
) {

    fun createDefaultCommands(): List<Command<*, *>> {
        // The default params are passed to LoadMailsParams as written, with the start value 0L,
        // the 0 and the 60.
        return createCommands(LoadMailsParams<Long>(mailboxContext, 0L, 0, 60))
    }

    fun createCommands(params: LoadMailsParams<Long>): List<Command<*, *>> {
        val commands = mutableListOf<Command<*, *>>()

        if (!isThreadPreferenceEnabled()) {
            commands.add(
                    SyncCommandBuilder.getInstance(context)
                            .withRequestInitiator(RequestInitiator.BACKGROUND)
                            .createLoadCommand(params)
            )
        }
        // Example: threads on and meta threads enabled with folder ids [a, b] gives one ids
        // command for [a, b, 0]. Threads off but CONTEXT_BY_SERVICE satisfied gives one ids
        // command for [0] only. Both off leaves the list empty here, and only the load command is
        // returned.
        val threadIds = collectThreadIds()
        if (threadIds.isNotEmpty()) {
            commands.add(SyncCommandBuilder.getInstance(context)
                    .withRequestInitiator(RequestInitiator.BACKGROUND)
                    .createIdsCommand(mailboxContext, threadIds)
            )
        }
        return commands
    }

    private fun isThreadPreferenceEnabled(): Boolean {
        return ThreadPreferenceActivity.isThreadEnabled(context, mailboxContext.profile) || mailboxContext.check(FeatureRule.CONTEXT_BY_SERVICE, context)
    }

    private fun collectThreadIds(): List<Long> {
        val threadIds = mutableListOf<Long>()

        val configuration = Locator.from(context).locate(ConfigurationProvider::class.java).configuration
        // Meta folders require threads for the profile, which also makes isThreadPreferenceEnabled
        // true, so 0L is always appended after them.
        if (configuration.isMetaThreadsEnabled && ThreadPreferenceActivity.isThreadEnabled(context, mailboxContext.profile)) {
            threadIds.addAll(configuration.metaThreadsFolderIds)
        }
        // Id 0 is loaded here when the plain load command was skipped
        if (isThreadPreferenceEnabled()) {
            threadIds.add(0L)
        }
        return threadIds
    }
}
