/*
 * Runs periodic per-account syncs for the folder list, the profile check, helpers and
 * meta-threads. Each sync runs only on the passes whose count its configured interval divides. A
 * run counter kept in default shared preferences counts these passes. Each pass reads the
 * intervals from the configuration, asks every PeriodicSync whether the current count is due, and
 * then raises the count by one. syncAccounts runs at most once per instance, while syncAccount may
 * be called any number of times.
 */
package ru.pelraro.logic.sync

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.annotation.VisibleForTesting
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.FolderListCommand
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.logic.cmd.MailCheckProfileCommand
import ru.pelraro.logic.cmd.metathreads.MetaThreadEmailOptionCommand
import ru.pelraro.logic.content.FeatureRule
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.helpers.HelperManager
import ru.pelraro.logic.helpers.HelpersRepository
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.utils.Locator
import kotlin.reflect.KProperty

class SettingsSync @JvmOverloads constructor(private val context: Context,
                   @VisibleForTesting private val syncs: List<PeriodicSync> = emptyList()) {

    /**
     * With the count at zero, every sync is due on the next pass, since zero is divisible by any
     * interval.
     */
    fun resetRunsCount() {
        runsCount = 0;
    }

    /**
     * Property delegate that keeps an Int in shared preferences. Each read goes to the preferences
     * and each write is applied asynchronously with apply(), so the value survives restarts.
     */
    private class RunCountDelegate (private val preferences: SharedPreferences,
                                    private val key : String,
                                    private val defaultValue: Int = 0) {

        operator fun getValue(thisRef : Any, property: KProperty<*>)  : Int {
            return preferences.getInt(key, defaultValue)
        }

        operator fun setValue(thisRef : Any, property: KProperty<*>, value: Int) {
            preferences.edit().putInt(key, value).apply()
        }
    }

    /**
     * Set on the first syncAccounts call and never cleared, so later syncAccounts calls on this
     * instance do nothing.
     */
    private var syncStarted = false
    private val runCount = RunCountDelegate(PreferenceManager.getDefaultSharedPreferences(context),
            "app_sync_run_count")
    private var runsCount: Int by runCount
    private val selector: CommandContext = RequestArbiter.from(context)
    private val helpers: HelperManager = HelpersRepository.fromContext(context)
    // With no syncs given, the app's four periodic syncs run.
    private val periodicSyncs: List<PeriodicSync> by lazy {
        if (syncs.isEmpty()) listOf(EmailSync(), CommandSync(), HelpersSync(), MetaThreadsSync()) else syncs
    }

    /**
     * The counter rises once for the whole list, so every account in one call sees the same count.
     */
    fun syncAccounts(accounts: List<MailboxProfile>) {
        if (!syncStarted) {
            syncStarted = true
            for (account in accounts) {
                runSyncs(account)
            }
            runsCount++
        }
    }

    /**
     * Unlike syncAccounts, this ignores syncStarted and raises the counter after each single
     * profile.
     */
    fun syncAccount(profile: MailboxProfile) {
        runSyncs(profile)
        runsCount++
    }

    private fun runSyncs(profile: MailboxProfile) {
        val mailboxContext = BaseMailboxContext(profile)
        // The configuration is reread for each profile, so a change in intervals applies from the
        // next profile on.
        val configuration = ConfigurationRepository.from(context).getConfiguration()
        val runOptions = configuration.getAppSettingsSyncIntervals()
        for (sync in periodicSyncs) {
            sync.runIfDue(mailboxContext, runsCount, runOptions)
        }
    }

    /**
     * Base for a sync that runs on every interval-th pass of the counter.
     */
    abstract class PeriodicSync {

        fun runIfDue(mailboxContext: MailboxContext, runCount: Int, runOptions: Configuration.EditableCounts) {
            val interval: Int = getInterval(runOptions)
            // With interval 3, the sync runs at counts 0, 3 and 6 and skips 1, 2, 4 and 5. The
            // interval must be non-zero, or the % operator throws ArithmeticException.
            if (runCount % interval == 0) {
                runSync(mailboxContext)
            }
        }

        /**
         * Concrete implementation of getting run frequency
         */
        protected abstract fun getInterval(runOptions: Configuration.EditableCounts): Int

        /**
         * Concrete implementation of synchronisation
         */
        protected abstract fun runSync(mailboxContext: MailboxContext)
    }

    private inner class EmailSync : PeriodicSync() {
        override fun getInterval(runOptions: Configuration.EditableCounts): Int {
            return runOptions.foldersSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // The folder list is requested only for mailboxes with the HTTP_SECURE feature. It is
            // wrapped in an authorized command for the login and the value from toServerApi.
            if (mailboxContext.check(FeatureRule.HTTP_SECURE)) {
                val login = MailboxUtils.getLogin(mailboxContext)
                val timestamp = MailboxUtils.toServerApi(mailboxContext)
                val cmd = AuthorizedCommandImpl.createWith(context, login, timestamp,
                        FolderListCommand(context, ServerCommandEmailParams(login, timestamp)))
                cmd.execute(selector)
            }
        }
    }

    private inner class CommandSync : PeriodicSync() {
        override fun getInterval(runOptions: Configuration.EditableCounts): Int {
            return runOptions.profileSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // The profile check runs only for mailboxes with the HTTP_EXTENDED feature.
            if (mailboxContext.check(FeatureRule.HTTP_EXTENDED)) {
                MailCheckProfileCommand(context, mailboxContext).execute(selector)
            }
        }
    }

    private inner class HelpersSync : PeriodicSync() {
        override fun getInterval(runOptions: Configuration.EditableCounts): Int {
            return runOptions.helpersSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // Helpers load for every account, with no feature check.
            helpers.loadHelpers(mailboxContext)
        }
    }

    private inner class MetaThreadsSync : PeriodicSync() {
        override fun getInterval(runOptions: Configuration.EditableCounts): Int {
            return runOptions.metaThreadsSyncInterval
        }

        override fun runSync(mailboxContext: MailboxContext) {
            // Meta-thread options are fetched only for mailboxes with the HTTP_THREAD feature.
            if (mailboxContext.check(FeatureRule.HTTP_THREAD)) {
                MetaThreadEmailOptionCommand(context, mailboxContext).execute(selector)
            }
        }
    }

    companion object {
        /**
         * Obtains the instance through the Locator instead of constructing one, so syncStarted
         * belongs to whichever instance it returns.
         */
        @JvmStatic
        fun from(context: Context): SettingsSync {
            return Locator.from(context).locate(SettingsSync::class.java) as SettingsSync
        }
    }
}
