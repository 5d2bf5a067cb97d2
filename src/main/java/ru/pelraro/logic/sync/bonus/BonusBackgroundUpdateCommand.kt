/*
 * Refreshes cached bonus data for each stored profile in the background, one profile at a time.
 * onExecute hands off to syncBonuses. For each profile that already has cached bonuses,
 * syncBonuses wraps a BonusFetchingCommandGroup in a serial command wrapper and blocks until its
 * result arrives. A null result stops the whole run with ERROR. The last sync time is recorded
 * only when every refresh attempted in the loop returned non-null.
 */
package ru.pelraro.logic.sync.bonus

import android.accounts.Account
import android.content.Context
import ru.pelraro.data.cmd.database.SerialCommandWrapper
import ru.pelraro.logic.bonus.BonusFetchingCommandGroup
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.util.concurrent.ExecutionException

@LogConfig(logLevel = Level.D, logTag = "BonusesBackgroundUpdateCommand")
internal class BonusBackgroundUpdateCommand(private val context: Context) : Command<Unit, CommandStatus<*>>(null) {
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun onExecute(commandContext: CommandContext?): CommandStatus<*> {
        return syncBonuses(commandContext)
    }

    /**
     * Runs on the context's default executor. Because syncBonuses blocks on get(), the work holds
     * that executor's thread for the whole run.
     */
    override fun selectCodeExecutor(selector: CommandContext): CodeExecutor {
        return selector.defaultExecutor
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    protected fun syncBonuses(commandContext: CommandContext?): CommandStatus<*> {
        val dataManager = CommonDataManager.from(context)
        val profileList = dataManager.profiles
        val bonusManager = BonusManager.from(context)
        LOG.d("Start syncing bonuses for " + profileList.size + " accounts!")
        // Profiles without cached bonuses are skipped and cause no fetch.
        for (profile in profileList) {
            if (bonusManager.hasCachedBonuses(context, profile.login)) {
                LOG.d("Account " + profile.login + " has saved bonuses so refreshing is starting!")
                val serialBonusFetchingCommandWrapper = SerialCommandWrapper.wrap(BonusFetchingCommandGroup(context, BaseMailboxContext.fromAccount(Account(profile.login, "com.my.mail"), context), false))
                // get() blocks until the serial fetch finishes and rethrows interruption or
                // failure as the declared exceptions, so profiles are refreshed strictly one after
                // another.
                val result = serialBonusFetchingCommandWrapper.execute(commandContext).get()
                if (result == null) {
                    LOG.d("Refreshing failed (result is null!")
                    // Returning here leaves later profiles unrefreshed and skips
                    // updateLastSyncTime, so a failed run does not count as a sync.
                    return CommandStatus.ERROR<Any>()
                } else {
                    LOG.d("Refreshing OK!")
                }
            } else {
                LOG.d("Account " + profile.login + " has not saved bonuses")
            }
        }

        // This is also reached when the profile list is empty or every profile was skipped, so
        // such runs still update the sync time.
        bonusManager.updateLastSyncTime()
        LOG.d("Updating has finished!")
        return CommandStatus.OK<Any>()
    }

    companion object {
        private val LOG = Log.getLog(BonusBackgroundUpdateCommand::class.java)
    }
}
