package ru.pelraro.logic.cmd.prefetch

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.GetAllMessagesWithoutSmartReplyCommand
import ru.pelraro.data.cmd.database.UpdateNewMailPushCounterAndTimeCommand
import ru.pelraro.data.cmd.server.SmartReplyRequest
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.push.NotificationHandler
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils

/**
 * Loads messages still waiting for a smart reply, updates their push counters and requests a reply
 * for each. If some requests fail, a retry job is scheduled.
 */
class PrefetchSmartReplyCmd(
    context: Context,
    private val mailboxContext: MailboxContext,
    timer: TimeUtils.Clock
) : PrefetchCommand(context, mailboxContext) {

    private val requestTime = timer.getTime()
    private var pendingCounters: Map<String, Int>? = null
    private var successCount = 0

    init {
        val config = ConfigurationRepository.from(context).configuration
        val replyConfig = config.notificationSmartReplies
        // Seconds are converted to milliseconds. For example, a 60 s limit at time 1_000_000 gives
        // a cutoff of 940_000.
        val lastRequestBeforeTimeLimit = requestTime - replyConfig.timeLimitSeconds * 1000
        val requestsAmountLimit = replyConfig.amountLimit
        val login = mailboxContext.profile.login

        val params = GetAllMessagesWithoutSmartReplyCommand.LoadMessagesParams(
            lastRequestBeforeTimeLimit = lastRequestBeforeTimeLimit,
            requestsAmountLimit = requestsAmountLimit,
            login = login
        )
        addCommand(GetAllMessagesWithoutSmartReplyCommand(context, params))
    }

    override fun <T : Any> onExecuteCommand(command: Command<*, T>?, selector: CommandContext?): T? {
        val response = super.onExecuteCommand(command, selector)
        when (command) {
            is GetAllMessagesWithoutSmartReplyCommand -> {
                val commonResponse = response as AsyncDbHandler.CommonResponse<*, *>
                if (commonResponse.isSuccess) {
                    handleMessagesLoaded(commonResponse)
                }
            }
            is SmartReplyRequest -> {
                onPrefetchResult(command, response as CommandStatus<*>)
            }
        }
        // The finish step runs once the queue is empty, whichever command ran last, including when
        // the load failed.
        if (!hasMoreCommands()) {
            finishPrefetch()
        }
        return response
    }

    private fun handleMessagesLoaded(response: AsyncDbHandler.CommonResponse<*, *>) {
        @Suppress("UNCHECKED_CAST")
        val items = response.obj as List<PushWithSmartReplyData>
        if (items.isNotEmpty()) {
            // Duplicate message ids collapse to a single entry, and the last counter wins, so one
            // request is sent per id.
            val pendingCounters = items.asSequence()
                .map { Pair(it.msgId, it.counter) }
                .toMap()
            addPrefetchCommands(pendingCounters.keys)
            pendingCounters.values.forEach { counter ->
                trackRequestAction(context, formatCountBucket(counter))
            }
            this.pendingCounters = pendingCounters
        } else {
            // With nothing to prefetch, the result is OK and pendingCounters stays null, so
            // finishPrefetch neither schedules nor refreshes.
            result = CommandStatus.OK<Any>()
        }
    }

    private fun finishPrefetch() {
        pendingCounters?.run {
            // Any failed request, meaning fewer successes than pending ids, schedules a delayed
            // retry. Otherwise the notification is refreshed to show the replies.
            if (size > successCount) {
                schedulePushJob()
            } else {
                NotificationHandler.from(context).refreshNotification()
            }
        }
        result = CommandStatus.OK<Any>()
    }

    private fun onPrefetchResult(request: SmartReplyRequest, result: CommandStatus<*>) {
        if (NetworkCommand.statusOK(result)) {
            successCount++
        }
        pendingCounters?.run {
            // getValue requires the request's messageId to be one of the loaded ids.
            trackRequestResult(context, formatCountBucket(getValue(request.messageId)), getStatusName(result))
        }
    }

    private fun addPrefetchCommands(messageIds: Iterable<String>) {
        with(messageIds) {
            // The counter update for all ids is queued before the reply requests, so it runs
            // first.
            val updateCounterCommand = UpdateNewMailPushCounterAndTimeCommand.Params(login, this, requestTime)

            addCommand(UpdateNewMailPushCounterAndTimeCommand(context, updateCounterCommand))
            map { SmartReplyRequest(context, mailboxContext, it) }.forEach { addCommand(it) }
        }
    }

    private fun schedulePushJob() {
        val config = ConfigurationRepository.from(context).configuration
        val prefetchDelay = config.notificationSmartReplies.timeLimitSeconds
        val account = login
        val job = PushSmartRepliesPrefetchJob(account)
        Locator.from(context)
            .locate(JobDispatcher::class.java)
            .schedule(
                JobParams.JobParamsBuilder(job)
                    .setDelayInSeconds(prefetchDelay)
                    .setNetworkRequired()
                    .setDataManagerRequired()
                    .build()
            )
    }

    @Analytics
    private fun trackRequestAction(context: Context, count: String) {
        val params = linkedMapOf<String, String>(
            "count" to count.toString()
        )
        // Events are logged only when the context is not an AnalyticsContext.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("PrefetchSmartReplyRequest_Action", params)
        }
    }

    @Analytics
    private fun trackRequestResult(context: Context, count: String, status: String) {
        val params = linkedMapOf<String, String>(
            "count" to count.toString(),
            "status" to status.toString()
        )
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("PrefetchSmartReplyRequest_Result", params)
        }
    }

    /**
     * Buckets counters for analytics: 0 and below become "0", above 50 become "Over50", and 1 to
     * 50 stay as they are.
     */
    private fun formatCountBucket(count: Int): String =
        when {
            count <= 0 -> "0"
            count > 50 -> "Over50"
            else -> count.toString()
        }

    private fun getStatusName(status: CommandStatus<*>): String =
        status.javaClass.simpleName

    data class PushWithSmartReplyData(val msgId: String, val counter: Int)
}
