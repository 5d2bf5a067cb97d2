/*
 * Creates the flagged server load command for a folder and handles what follows its run.
 * createCommand first logs an analytics event, then asks the shared SyncCommandBuilder for a
 * flagged load tied to the request initiator. execute never reads the command: on an interval sync
 * it prefetches the folder, and otherwise it notifies listeners of the account's message content
 * URI.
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

class SmartSyncCommandFactory(
    private val context: Context,
    private val dataManager: CommonDataManager
) : MailLoader<Long> {

    override fun createCommand(params: LoadMailsParams<Long>, initiator: RequestInitiator, isSynchronizeInterval: Boolean): SyncMailItemsCommand<*, *, *> {
        trackEvent(context, isSynchronizeInterval)
        return SyncCommandBuilder.getInstance(context)
            .withRequestInitiator(initiator)
            .createFlaggedLoadCommand(params)
    }

    @Analytics
    private fun trackEvent(context: Context, isSynchronizeInterval: Boolean) {
        val params = mutableMapOf<String, String>()
        val serverRequestFormatter = ServerRequestFormatter()
        params["Event"] = serverRequestFormatter.describe(isSynchronizeInterval).toString()
        val isAnalyticsSendingEvent = serverRequestFormatter.isEnabled
        // The event is logged only when the context is not an AnalyticsContext and the formatter
        // is not enabled. For example, with isEnabled true nothing is logged, even though the
        // event map was already built.
        if (context !is AnalyticsContext && !isAnalyticsSendingEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Event", params)
        }
    }

    override fun execute(params: LoadMailsParams<Long>, cmd: Command<*, *>, isSynchronizeInterval: Boolean) {
        if (isSynchronizeInterval) {
            dataManager.prefetchFolder(params.getContainerId())
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.getAccount()))
        }
    }
}
