/*
 * Turns request-duration callbacks into analytics events. onMessage passes each duration to
 * sendRequestDuration, which rounds it to a 10 ms bucket string with DurationBucketFormatter and
 * logs it with the request name through the context's analytics logger. Logging starts enabled and
 * is switched once the configuration repository reports it is ready, so durations arriving before
 * then are still sent.
 */
package ru.pelraro.util.analytics

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.analytics.Formatter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.network.MessageCallback

class RequestDurationTracker(context: Context) : MessageCallback {

    private val applicationContext = context.applicationContext
    /**
     * Stays true until the configuration-ready listener registered in init sets it from the loaded
     * configuration.
     */
    private var enabled : Boolean = true

    private fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onMessage(durationMillis: Long, requestName: String) {
        if (enabled) {
            sendRequestDuration(applicationContext, durationMillis, requestName)
        }
    }

    @Analytics
    private fun sendRequestDuration(context: Context, durationMillis: Long, request: String) {
        val params = linkedMapOf<String, String>()
        val formatter = DurationBucketFormatter()
        val bucket = formatter.formatDuration(durationMillis)
        // shouldLog is always false, so the check below depends only on the context type.
        val shouldLog = formatter.shouldLog()
        params["durationMilliseconds"] = bucket
        params["request"] = request
        if (!shouldLog && context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("RequestDuration_Event", params)
        }
    }

    class DurationBucketFormatter : Formatter<Any> {
        fun shouldLog() = false

        /**
         * Throws ClassCastException when the argument is not a Number.
         */
        override fun format(o: Any) = formatDuration((o as Number).toLong())

        // Rounds down to a 10 ms bucket, e.g. "20_30"; everything above 10000 ms shares one bucket
        fun formatDuration(durationMillis: Long): String {
            if (durationMillis > 10000) {
                return "10000+"
            }
            // Integer division truncates toward zero: 27 ms gives 20 and "20_30", while exactly
            // 10000 ms is not above the limit and gives "10000_10010".
            val left = (durationMillis / 10) * 10
            return left.toString() + "_" + (left + 10)
        }

        companion object
    }

    init {
        InitConfigurationRepoManager.getManager(context).addListener(object : InitConfigurationRepoManager.ConfigurationReadyListener {
            override fun onReady() {
                val configProvider = ConfigurationRepository.from(applicationContext)
                val config = configProvider.configuration
                setEnabled(config.isRequestDurationAnalyticsEnabled())
            }
        })
    }
}
