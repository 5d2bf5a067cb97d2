/*
 * Tracks whether the app runs as the current beta and tells callers through callbacks. When
 * configuration becomes ready, it either fetches the state from the server, reuses the stored
 * state or stores a default. It then holds the result as a future in stateLiveData. Observers
 * registered earlier wait in pendingObservers and are attached once that future exists. Each
 * observer gets the Boolean from isBetaVersionState, while isBetaState only reads the flag last
 * written to shared preferences. The two fields are changed under the instance monitor.
 */
package ru.pelraro.logic.beta

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.data.cmd.server.RequestBetaStateCommand
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.CompletedFuture
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.mailbox.cmd.ResultTransformer
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.TimeUtils

@LogConfig(logTag = "BetaStateKeeperImpl", logLevel = Level.D)
class BetaStateKeeperImpl(private val context: Context, time: TimeUtils.Clock) : BetaStateKeeper {
    /**
     * Callbacks registered before stateLiveData exists; emptied each time a future is created and
     * they are attached to it.
     */
    private val pendingObservers = ArrayList<CommandResultFuture.CommandCallback<BetaState?>>()

    /**
     * Null until the configuration listener has run, which is when observeBetaState starts queuing
     * instead.
     */
    private var stateLiveData: CommandResultFuture<BetaState?>? = null

    /**
     * Clock millis become seconds, e.g. 5_500 gives 5; fixed at construction, so expiry is judged
     * against start time, not the current time.
     */
    private val startTimeSeconds = time.now() / 1000

    init {
        InitConfigurationRepoManager.getManager(context).addListener(object : InitConfigurationRepoManager.ConfigurationReadyListener {
            override fun onReady() {
                val repository = ConfigurationRepository.from(context)
                if (repository.configuration.isBetaStateCheckEnabled()) {
                    val state = readState()
                    // A missing stored state reads as build -1, which counts as outdated and
                    // triggers a fetch.
                    if (isOutdated(state)) {
                        loadState(context)
                    } else {
                        publishState(state)
                    }
                } else {
                    setDefaultState()
                }
            }
        })
    }

    private fun setDefaultState() {
        // -1 never equals the beta build number, so this state always maps to false.
        val state = BetaState(-1, -1L)
        saveState(state)
        publishState(state)
    }

    private fun readState(): BetaState {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return BetaState(preferences.getInt(KEY_PREF_BETA_BUILD_VERSION_NUMBER, -1), preferences.getLong(KEY_PREF_BETA_EXPIRED_DATE, -1))
    }

    private fun saveState(state: BetaState) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(KEY_PREF_BETA_BUILD_VERSION_NUMBER, state.buildVersionNumber)
                .putLong(KEY_PREF_BETA_EXPIRED_DATE, state.expiredDate)
                .putBoolean(KEY_PREF_IS_BETA_VERSION, isBetaVersionState(state))
                .apply()
    }

    @Synchronized
    private fun loadState(context: Context) {
        // Observers are attached inside the lock, so an observeBetaState call cannot slip a
        // callback into the list between attaching and clearing.
        stateLiveData = fetchState(context)
                .apply { pendingObservers.forEach { observe(Dispatchers.directExecutor(), it) } }
        pendingObservers.clear()
    }

    private fun publishState(state: BetaState) {
        synchronized(this) {
            stateLiveData = CompletedFuture<BetaState?>(state).apply { pendingObservers.forEach { observe(Dispatchers.directExecutor(), it) } }
            pendingObservers.clear()
        }
        // Preferences are written after the lock is released.
        saveState(state)

    }

    /**
     * Returns false until the first saveState.
     */
    override fun isBetaState(context: Context): Boolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_IS_BETA_VERSION, false)

    // 26855 is the build number of the current beta
    private fun isOutdated(state: BetaState): Boolean = state.buildVersionNumber < 26855

    private fun isBetaVersionState(state: BetaState?) = state?.let {
        // With build 26855 and expiredDate 10, a start time of 5 yields true and a start time of
        // 10 yields false.
        it.buildVersionNumber == 26855 && startTimeSeconds < it.expiredDate
    } ?: false

    @Suppress("UNCHECKED_CAST")
    private fun fetchState(context: Context): CommandResultFuture<BetaState?> = (RequestBetaStateCommand(context)
            .execute(RequestArbiter.getInstance(context)) as CommandResultFuture<CommandStatus<*>>)
            .map(object : ResultTransformer<CommandStatus<*>, BetaState?> {
                override fun transform(result: CommandStatus<*>): BetaState? {
                    // A non-OK status gives null, so observers get false and nothing is saved; an
                    // OK result is cast, persisted, then returned.
                    if (NetworkCommand.statusOK(result)) {
                        (result.data as BetaState).let {
                            saveState(it)
                            return it
                        }
                    }
                    return null
                }
            })

    @Synchronized
    override fun observeBetaState(action: (Boolean) -> Unit) {
        // Synchronized with loadState and publishState, so a callback is either attached to the
        // current future or queued for the next one.
        stateLiveData?.observe(Dispatchers.directExecutor(), ActionObserver(this, action))
                ?: run {
                    pendingObservers.add(ActionObserver(this, action))
                }
    }

    private class ActionObserver(private val keeper: BetaStateKeeperImpl, private val action: (Boolean) -> Unit) : CommandResultFuture.CommandCallback<BetaState?> {
        override fun onDone(state: BetaState?) {
            notifyState(state)
        }

        override fun onCancelled() {
            // Cancellation and errors are reported as a null state, which maps to false.
            notifyState(null)
        }

        override fun onError(exception: Exception) {
            notifyState(null)
        }

        fun notifyState(state: BetaState?) = action(keeper.isBetaVersionState(state))
    }

    companion object {
        private const val KEY_PREF_BETA_BUILD_VERSION_NUMBER = "key_pref_beta_build_version_number"
        private const val KEY_PREF_BETA_EXPIRED_DATE = "key_pref_beta_expired_date"
        private const val KEY_PREF_IS_BETA_VERSION = "key_pref_is_beta_version"
    }

}
