/*
 * Wraps analytics logging for beta users. Events are first buffered in an EventCache; the
 * beta-state observer then either swaps in a MyTrackerEventLogger and replays the cache through
 * SendLogsCommand, or swaps in a no-op logger, clears the cache and detaches from the composite
 * logger. Every event name gets a "_Beta" suffix before reaching the current delegate.
 */
package ru.pelraro.util.analytics.logger

import android.app.Application
import android.content.Context
import ru.pelraro.analytics.AbstractAnalyticsLogger
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.NoOpAnalyticsLogger
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.SendLogsCommand
import ru.pelraro.logic.beta.BetaStateKeeper
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.utils.Locator

class AnalyticsEventLogger(context: Context, private var listener: CompositeEventLogger?) : AbstractAnalyticsLogger() {

    /**
     * Volatile so a swap made in the beta-state callback is visible to threads calling logEvent;
     * it is set before the init block runs, which the EventCache casts rely on.
     */
    @Volatile
    private var logger: AnalyticsLogger = EventCache()

    private fun switchToNullLogger() {
        val cache = logger as EventCache
        logger = NoOpAnalyticsLogger()
        cache.clearCache()
        listener?.removeLogger(this)
        listener = null
    }

    override fun logEvent(eventName: String, map: MutableMap<String, String>) {
        logger.logEvent(eventName + "_Beta", map)
    }

    override fun start(context: Context) {
        logger.start(context)
    }

    override fun stop(context: Context) {
        logger.stop(context)
    }

    init {
        Locator.from(context).locate(BetaStateKeeper::class.java).observeBetaState { enabled ->
            if (enabled) {
                createRealLogger(context)
            } else {
                switchToNullLogger()
            }
        }
    }

    private fun createRealLogger(context: Context) {
        val cache = logger as EventCache
        val application = context.applicationContext as Application
        logger = MyTrackerEventLogger(application)
        SendLogsCommand(logger, cache).execute(RequestArbiter.getInstance(context) as CommandContext)
    }
}
