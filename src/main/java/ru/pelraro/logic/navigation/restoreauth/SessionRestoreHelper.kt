/*
 * Decides whether to schedule a reminder after an interrupted flow and manages that reminder.
 * Scheduling requires compact mode and a stored usage counter below flowConfig.sortOrder. It
 * computes the delay with RestoreDelayCalculator in the device time zone, reports an analytics
 * event and hands a ReturnJob to the JobDispatcher. Callers raise the counter with incrementUsage,
 * and cancelReturnJob removes the pending job through the tag that ReturnJob exposes.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.utils.Locator
import java.util.Date
import java.util.TimeZone

@LogConfig(logTag = "SessionRestoreHelper", logLevel = Level.D)
class SessionRestoreHelper(private val context: Context) {
    private val log = Log.getLog(SessionRestoreHelper::class.java)
    /**
     * Read once at construction, so this instance does not see config changes made later.
     */
    private val flowConfig: Configuration.ThreadListConfig =
            ConfigurationRepository.from(context).configuration.threadListConfig

     /**
      * Yields 0 until incrementUsage has stored a value.
      */
     private fun getUsageCount(): Int {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_USAGE_LIMIT, 0)
    }

    /**
     * The new value is the stored count plus one, and apply writes it asynchronously.
     */
    fun incrementUsage() {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(KEY_USAGE_LIMIT, getUsageCount() + 1)
                .apply()
    }

    fun scheduleReturn(returnParams: ReturnParams) {
        if (flowConfig.isCompactMode) {
            // This method never raises the counter itself. For example, with sortOrder 3 and a
            // stored count of 3, nothing is scheduled.
            if (getUsageCount() < flowConfig.sortOrder) {
                val jobScheduler = Locator.from(context).locate(JobDispatcher::class.java)
                val timeZone = TimeZone.getDefault()
                val delayCalculator = RestoreDelayCalculator(timeZone, flowConfig)
                val secondsUntilNotify = delayCalculator.secondsUntilNotify(Date())
                // Null means no configured hour fits within three days, so nothing is tracked or
                // scheduled.
                if (secondsUntilNotify == null) {
                    log.e("Bad config state")
                    return
                }

                // The analytics event is sent before scheduling, with the delay reduced to a
                // bucket label by DelayRangeFormatter.
                trackScheduled(context,
                        DelayRangeFormatter().format(secondsUntilNotify),
                        ReturnParams.resolveName(returnParams),
                        ReturnParams.resolveIsRestore(returnParams),
                        ReturnParams.resolveHasAccounts(returnParams))

                // Capturing the current time here lets ReturnJob compute the elapsed seconds when
                // it runs.
                val returnJob = ReturnJob(System.currentTimeMillis(), returnParams)
                val builder = JobParams.JobParamsBuilder(returnJob)
                        .setDelayInSeconds(secondsUntilNotify)
                        .setReplaceCurrent()
                log.d("Delay = $secondsUntilNotify")
                jobScheduler.schedule(builder.build())
            }
        }

    }

    @Analytics
    private fun trackScheduled(context: Context, timeTillNotify: String, restoreType: String, isRestore: String, hasActiveAcc: String) {
        val params = mutableMapOf<String, String>().apply {
            put(PARAM_TIME_TILL_NOTIFY, timeTillNotify)
            put(PARAM_RESTORE_TYPE, restoreType)
            put(PARAM_IS_RESTORE, isRestore)
            put(PARAM_HAS_ACTIVE_ACC, hasActiveAcc)
        }
        // The event is logged only when the context is not an AnalyticsContext.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent(ACTION_RESTORE_ACTION, params)
        }
    }

    fun cancelReturnJob() {
        // Uses the same tag that ReturnJob is built with.
        Locator.from(context).locate(JobDispatcher::class.java).cancel(ReturnJob.tag)
    }

    companion object {
        private const val KEY_USAGE_LIMIT = "usage_limit"

        private const val ACTION_RESTORE_ACTION = "RestoreScheduled_Action"

        private const val PARAM_TIME_TILL_NOTIFY = "TimeTillNotify"
        private const val PARAM_RESTORE_TYPE = "RestoreType"
        private const val PARAM_IS_RESTORE = "IsRestore"
        private const val PARAM_HAS_ACTIVE_ACC = "HasActiveAcc"
    }
}
