/*
 * Acts as a prefetcher state whose work is a PrefetchSmartReplyCmd built from the data manager's
 * context, the mailbox context held by the base state and a clock. A requested prefetch pops that
 * mailbox. Scheduled, started and finished events each push a new MessagePrefetcherState for the
 * given mailbox context, handing on the same state container and data manager. The companion
 * decides whether smart replies apply: the configuration switch must be on, the device must run
 * API level P or newer, and at least one SINGLE_MESSAGE push configuration must list the REPLY
 * button.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import android.os.Build
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.config.PushConfiguration
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.cmd.prefetch.PrefetchSmartReplyCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.util.push.NotificationUpdater
import ru.pelraro.utils.TimeUtils

class MailPrefetchStrategy(
    stateContainer: StateContainer,
    dataManager: CommonDataManager,
    mailboxContext: MailboxContext
) : PrefetcherState(stateContainer, dataManager, mailboxContext) {

    override fun createCommand(): PrefetchCommand {
        // Uses the base state's mailBoxContext property, not a mailbox passed to one of the
        // callbacks.
        return PrefetchSmartReplyCmd(dataManager.context, mailBoxContext, TimeUtils.Clock())
    }

    override fun onPrefetchRequested(mailboxContext: MailboxContext) {
        popMailbox(mailboxContext)
    }

    override fun onPrefetchScheduled(mailboxContext: MailboxContext, lastSyncTime: Long, mode: StateContainer.Mode) {
        // lastSyncTime and mode are not read here, and the scheduled, started and finished
        // callbacks all push the same kind of next state.
        pushState(MessagePrefetcherState(stateContainer, dataManager, mailboxContext))
    }

    override fun onPrefetchStarted(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        pushState(MessagePrefetcherState(stateContainer, dataManager, mailboxContext))
    }

    override fun onPrefetchFinished(mailboxContext: MailboxContext, mode: StateContainer.Mode) {
        pushState(MessagePrefetcherState(stateContainer, dataManager, mailboxContext))
    }

    companion object {
        @JvmStatic
        fun isSmartRepliesEnabled(context: Context): Boolean {
            val configuration = ConfigurationProvider.getProvider(context).configuration
            return configuration.notificationSmartReplies.supportsReplyForPushTypes(configuration.pushConfigurations)
        }

        fun Configuration.NotificationSmartReplies.supportsReplyForPushTypes(pushButtonTypes: List<PushConfiguration>): Boolean {
            // Example: with the switch on, API 27 gives false whatever the buttons are. On API 28,
            // one SINGLE_MESSAGE configuration listing REPLY gives true. If REPLY appears only on
            // other message types, the result is false.
            return isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    pushButtonTypes
                            .filter { it.type == NotificationUpdater.PushMessageType.SINGLE_MESSAGE }
                            .any { it.buttons.contains(NotificationUpdater.PushAction.REPLY) }
        }
    }
}
