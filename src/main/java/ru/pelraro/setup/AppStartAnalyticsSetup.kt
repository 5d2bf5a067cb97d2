/*
 * Sends an app start statistic once and retries it across launches and network changes. setUp must
 * run first, because it initializes the lateinit context, prefs and analytics fields that the
 * other methods read. Success is saved as a flag. Each failed, cancelled or errored attempt bumps
 * a saved retry counter, and while the counter is below three a connectivity receiver is
 * registered to send again once a network appears. Both values live in the default shared
 * preferences, so the limit carries across process restarts.
 */
package ru.pelraro.setup

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.AppStartRequest
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate
import ru.pelraro.util.network_state.NetworkStateReceiver
import ru.pelraro.utils.safeutils.BroadcastSafe

class AppStartAnalyticsSetup : SetUpStep {

    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var analytics: AppStartAnalyticsDelegate

    override fun setUp(app: MailApplication) {
        context = app
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        analytics = AppStartAnalyticsDelegate(context)
        // Example: with the flag false and the counter at 2, an attempt is made; at 3, or once the
        // flag is true, sending is skipped.
        if (isRetryAllowed()) {
            analytics.sendAppStart(AppStartAnalyticsDelegate.SendReason.INITIAL)
            scheduleSend()
        } else {
            analytics.skipSending()
        }
    }

    private fun isRetryAllowed(): Boolean {
        val isSent = prefs.getBoolean(SEND_APP_START_STAT, false)
        val retries = prefs.getInt(SEND_APP_START_START_RETRIES, 0)
        return !isSent && retries < 3
    }

    private fun incrementRetries() {
        // A missing counter reads as 0, so the first failure stores 1.
        prefs.edit().putInt(SEND_APP_START_START_RETRIES, prefs.getInt(SEND_APP_START_START_RETRIES, 0) + 1).apply()
    }

    private fun markStatSent() {
        prefs.edit().putBoolean(SEND_APP_START_STAT, true).apply()
    }

    private fun scheduleSend() {
        val appStartCommand = AppStartRequest(context)
        appStartCommand.execute(RequestArbiter.getInstance(context))
                .observe(Dispatchers.directExecutor(), AppStartCommandCallback())
    }

    private fun scheduleNetworkRetry() {
        // The counter is bumped before the check, so a failure at count 2 becomes 3 and reports
        // RETRY_LIMIT instead of registering a receiver.
        incrementRetries()
        if (isRetryAllowed()) {
            BroadcastSafe.create(context)
                    .registerReceiver(AppStartNetworkReceiver(context), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .execute()
        } else {
            analytics.reportAppStartError(AppStartAnalyticsDelegate.ErrorReason.RETRY_LIMIT)
        }
    }

    private fun handleStatus(status: CommandStatus<*>?) {
        if (status is CommandStatus.OK<*>) {
            markStatSent()
            analytics.onAppStartSent()
        } else {
            analytics.reportAppStartError(AppStartAnalyticsDelegate.ErrorReason.ERROR)
            scheduleNetworkRetry()
        }
    }

    companion object {
        private const val SEND_APP_START_STAT = "send_app_start_stat"
        private const val SEND_APP_START_START_RETRIES = "send_app_start_start_retries"
    }

    private inner class AppStartNetworkReceiver internal constructor(context: Context) : NetworkStateReceiver(context) {
        override fun onNetworkStateChanged(state: NetworkState) {
            // Any state other than NONE counts as connected. The receiver unregisters itself
            // before resending, so one network change triggers only one resend.
            if (state != NetworkState.NONE) {
                BroadcastSafe.create(this@AppStartAnalyticsSetup.context).unregisterReceiver(this).execute()
                analytics.sendAppStart(AppStartAnalyticsDelegate.SendReason.RETRY)
                scheduleSend()
            }
        }
    }

    private inner class AppStartCommandCallback : ObservableFuture.CommandCallback<Any?> {
        override fun onDone(response: Any?) {
            // The cast expects the future to complete with a CommandStatus or null. Null, like any
            // non-OK status, takes the error path and schedules a retry.
            handleStatus(response as CommandStatus<*>?)
        }

        override fun onCancelled() {
            analytics.reportAppStartError(AppStartAnalyticsDelegate.ErrorReason.CANCELLED)
            scheduleNetworkRetry()

        }

        override fun onError(e: Exception?) {
            analytics.reportAppStartError(AppStartAnalyticsDelegate.ErrorReason.EXCEPTION)
            scheduleNetworkRetry()
        }
    }
}
