/*
 * Declares the operations for the offline bonus feature: availability checks, promotion flags,
 * terms acceptance, sync time and the location of the per-login bonus cache. Callers obtain the
 * implementation through the companion's from().
 */
package ru.pelraro.logic.bonus

import android.content.Context
import ru.pelraro.utils.Locator
import java.io.File

interface BonusManager {

    fun isOfflineEnabled(): Boolean

    fun isBonusOfflineAvailable(): Boolean

    fun getPromoInfo(): PromoInfo

    fun clearToolbarPromo()

    fun clearPromoViewButton()

    fun clearAllPromos()

    fun getBonusOfflineLimit(context: Context): Int

    fun hasCachedBonuses(context: Context, login: String): Boolean

    fun getCacheFile(context: Context, login: String): File

    fun isTermsAccepted(): Boolean

    fun acceptTerms()

    fun getLastSyncTime(context: Context): Long

    fun updateLastSyncTime()

    /**
     * Tells the UI which of three promotion placements to show.
     */
    data class PromoInfo(val shouldPromoteInToolbar: Boolean,
                         val shouldPromoteWithPromoViewButton: Boolean,
                         val shouldPromoteWithIconInSidebar: Boolean)

    companion object LOCATOR {
        // The implementation is looked up through the app's Locator, not constructed here.
        fun from(context: Context): BonusManager = Locator.from(context).locate(BonusManager::class.java)
    }
}
