/*
 * Creates the server ID load command for a folder shown as threads, and handles what follows.
 * createCommand logs a Threads_Event rather than the MessageList_Event of the message factories,
 * then builds the command through SyncCommandBuilder with the given initiator. execute prefetches
 * the folder on an interval sync. Otherwise it notifies listeners of the account's thread
 * representation URI rather than the message URI.
 */
package ru.pelraro.logic.syncfactory

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.analytics2.ServerRequestFormatter
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.Command

class SyncThreadsCommandFactory(
    private val context: Context,
    private val dataManager: CommonDataManager
) : MailLoader<Long> {

    override fun createCommand(params: LoadMailsParams<Long>, initiator: RequestInitiator, isSynchronizeInterval: Boolean): SyncMailItemsCommand<*, *, *> {
        trackEvent(context, isSynchronizeInterval)
        // The initiator is set on the builder before the ID load command is built from the params.
        return SyncCommandBuilder.getInstance(context)
            .withRequestInitiator(initiator)
            .createIdLoadCommand(params)
    }

    @Analytics
    private fun trackEvent(context: Context, isSynchronizeInterval: Boolean) {
        val params = mutableMapOf<String, String>()
        val serverRequestFormatter = ServerRequestFormatter()
        params["Event"] = serverRequestFormatter.describe(isSynchronizeInterval).toString()
        val isAnalyticsSendingEvent = serverRequestFormatter.isEnabled
        // Nothing is logged when the context is an AnalyticsContext or the formatter reports
        // enabled.
        if (context !is AnalyticsContext && !isAnalyticsSendingEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("Threads_Event", params)
        }
    }

    override fun execute(params: LoadMailsParams<Long>, cmd: Command<*, *>, isSynchronizeInterval: Boolean) {
        if (isSynchronizeInterval) {
            dataManager.prefetchFolder(params.getContainerId())
        } else {
            dataManager.notifyResourceChanged(MailThreadRepresentation.getContentUri(params.getAccount()))
        }
    }
}
