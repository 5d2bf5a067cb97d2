/*
 * Decides whether a configuration needs refreshing. One implementation always reports it as
 * outdated. The other reports outdated after an application upgrade or once the interval since the
 * last check has passed.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.util.UpgradeChecker

interface ConfigOutdatingChecker {

    fun isOutdated(): Boolean

    class AlwaysOutdatedChecker : ConfigOutdatingChecker {
        /**
         * Every call returns true, so a request is always queued for the type.
         */
        override fun isOutdated(): Boolean = true
    }

    class TimeBasedChecker(private val mContext: Context,
                           private val mApplicationUpgradeChecker: UpgradeChecker,
                           private val lastCheckTime: Long,
                           private val checkInterval: Long) : ConfigOutdatingChecker {

        // Outdated after an application upgrade or once the check interval has passed
        override fun isOutdated(): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            // The upgrade check runs first and short-circuits. With lastCheckTime 1000 and
            // checkInterval 500, time 1600 gives 1500 < 1600, so outdated; time 1500 is not, since
            // the comparison is strict.
            return mApplicationUpgradeChecker.isUpgraded(mContext)
                    || lastCheckTime + checkInterval < currentTimeMillis
        }
    }
}
