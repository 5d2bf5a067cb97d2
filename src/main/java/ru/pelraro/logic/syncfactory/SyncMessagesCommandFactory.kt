/*
 * Creates the plain server load command for a folder of messages and reacts once it has run. Each
 * createCommand call logs a MessageList_Event unless that is suppressed. It then takes the
 * SyncCommandBuilder instance for the context, sets the initiator and builds the load. execute
 * ignores the command it is given and branches only on the interval flag.
 */
package ru.pelraro.logic.syncfactory

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.analytics2.ServerRequestFormatter
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command

class SyncMessagesCommandFactory(
    private val context: Context,
    private val dataManager: CommonDataManager
) : MailLoader<Long> {
    override fun createCommand(params: LoadMailsParams<Long>, initiator: RequestInitiator, isSynchronizeInterval: Boolean): SyncMailItemsCommand<*, *, *> {
        trackEvent(context, isSynchronizeInterval)
        return SyncCommandBuilder.getInstance(context)
            .withRequestInitiator(initiator)
            .createLoadCommand(params)
    }

    @Analytics
    private fun trackEvent(context: Context, isSynchronizeInterval: Boolean) {
        val params = mutableMapOf<String, String>()
        val serverRequestFormatter = ServerRequestFormatter()
        params["Event"] = serverRequestFormatter.describe(isSynchronizeInterval).toString()
        val isAnalyticsSendingEvent = serverRequestFormatter.isEnabled
        // Both conditions must hold. A context that is an AnalyticsContext, or an enabled
        // formatter, skips the log.
        if (context !is AnalyticsContext && !isAnalyticsSendingEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Event", params)
        }
    }

    override fun execute(params: LoadMailsParams<Long>, cmd: Command<*, *>, isSynchronizeInterval: Boolean) {
        // An interval sync prefetches the folder by its ID. Any other sync only tells listeners
        // that the account's message URI changed.
        if (isSynchronizeInterval) {
            dataManager.prefetchFolder(params.getContainerId())
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.getAccount()))
        }
    }
}
