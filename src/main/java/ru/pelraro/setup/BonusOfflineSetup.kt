/*
 * At startup, schedules a BonusSyncJob only when offline bonuses are enabled, the terms are
 * accepted and the last sync is at least the configured number of days old. The job requires
 * network and the data manager, and it is marked to replace the current one.
 */
package ru.pelraro.setup

import android.content.Context
import ru.pelraro.MailApplication
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.sync.bonus.BonusSyncJob
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.utils.Locator
import java.util.concurrent.TimeUnit

@LogConfig(logLevel = Level.D, logTag = "SetUpBonusOffline")
class BonusOfflineSetup : SetUpStep {

    override fun setUp(app: MailApplication) {
        LOG.d("Checking if bonuses require synchronization...")
        if (needsSync(app)) {
            LOG.d("Bonuses will be refreshed soon!")
            val jobScheduler = Locator.from(app).locate(JobDispatcher::class.java)
            val job = BonusSyncJob()
            jobScheduler.schedule(JobParams.JobParamsBuilder(job)
                    .setNetworkRequired()
                    .setDataManagerRequired()
                    .setReplaceCurrent()
                    .build())
        } else {
            LOG.d("There is no need to refresh bonuses")
        }
    }

    private fun needsSync(context: Context): Boolean {
        val bonusManager = BonusManager.from(context)
        val isOfflineEnabled = bonusManager.isOfflineEnabled()
        val isTermsAccepted = bonusManager.isTermsAccepted()

        if (isOfflineEnabled && isTermsAccepted) {
            // Days are truncated to whole numbers. With a limit of 7, a gap of 6 days 23 hours
            // gives 6 and no sync, while exactly 7 days schedules one.
            val diff = System.currentTimeMillis() - bonusManager.getLastSyncTime(context)
            LOG.d("Current diff in milliseconds: $diff")
            val diffInDays = TimeUnit.MILLISECONDS.toDays(diff)
            val bonusOfflineLimit = bonusManager.getBonusOfflineLimit(context)

            return diffInDays >= bonusOfflineLimit
        }

        // Reached when either flag is false; no time check is made in that case.
        LOG.d("Bonuses are disabled or have not been used yet")
        return false
    }

    companion object {
        private val LOG = Log.getLog(BonusOfflineSetup::class.java)
    }
}
