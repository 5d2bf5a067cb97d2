/*
 * Picks the ad Correlator for a provider: a new one on each call, one instance shared across the
 * process, or null when the provider sets no correlator type.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.Correlator
import ru.pelraro.data.entities.AdsProvider

class CorrelatorProvider {

    object CommonCorrelatorHolder {
        /**
         * Created the first time the holder is accessed and reused for every COMMON_CORRELATOR
         * provider.
         */
        val commonCorrelator = Correlator()
    }

    companion object {
        @JvmStatic
        fun getCorrelator(provider: AdsProvider): Correlator? {
            provider.advertizingCorrelator?.also {
                val type = it
                when (type) {
                    AdsProvider.CorrelatorType.SINGLE_CORRELATOR -> return Correlator()
                    AdsProvider.CorrelatorType.COMMON_CORRELATOR -> return CommonCorrelatorHolder.commonCorrelator
                    else -> {}
                }
            }
            return null
        }
    }
}
