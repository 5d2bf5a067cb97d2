/*
 * Creates the server load command for a String container ID, using the builder's folder load
 * method. createCommand first logs a MessageList_Event, subject to the same two checks as the
 * other sync factories. After the run, on an interval sync execute puts the container ID into the
 * data manager's string cache. Otherwise it notifies listeners of the account's message URI.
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

class SyncThreadMessagesCommandFactory(
    private val context: Context,
    private val dataManager: CommonDataManager
) : MailLoader<String> {
    override fun createCommand(params: LoadMailsParams<String>, initiator: RequestInitiator, isSynchronizeInterval: Boolean): SyncMailItemsCommand<*, *, *> {
        trackEvent(context, isSynchronizeInterval)
        return SyncCommandBuilder.getInstance(context)
            .withRequestInitiator(initiator)
            .createFolderLoadCommand(params)
    }

    @Analytics
    private fun trackEvent(context: Context, isSynchronizeInterval: Boolean) {
        val params = mutableMapOf<String, String>()
        val serverRequestFormatter = ServerRequestFormatter()
        // The event text is the formatter's description of the interval flag, turned into a String
        // with toString.
        params["Event"] = serverRequestFormatter.describe(isSynchronizeInterval).toString()
        val isAnalyticsSendingEvent = serverRequestFormatter.isEnabled
        if (context !is AnalyticsContext && !isAnalyticsSendingEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Event", params)
        }
    }

    override fun execute(params: LoadMailsParams<String>, cmd: Command<*, *>, isSynchronizeInterval: Boolean) {
        // The command passed in is never read; only the flag picks the branch.
        if (isSynchronizeInterval) {
            dataManager.putStringInCache(params.getContainerId())
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.getAccount()))
        }
    }
}
