/*
 * Implements the bonus manager by combining remote configuration with flags kept in the app's
 * default SharedPreferences. Each promotion placement is shown only while the feature is
 * available, the configuration enables it, and the user has not cleared it locally. Terms
 * acceptance and last sync time are plain preference values. The bonus cache is one JSON file per
 * login in the app cache directory.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.FeatureRule
import ru.pelraro.logic.content.impl.CommonDataManager
import java.io.File

class SharedPrefsBonusManager(private val context: Context) : BonusManager {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun isOfflineEnabled() =
            ConfigurationRepository.from(context).configuration.bonusOfflineSettings.isEnabled

    override fun isBonusOfflineAvailable() =
            CommonDataManager.getInstance(context).isFeatureEnabled(FeatureRule.CONTEXT_BONUS_OFFLINE, context)

    override fun getPromoInfo(): BonusManager.PromoInfo {
        // When the feature rule is off, every placement is false, whatever the stored flags say.
        return if (!isBonusOfflineAvailable()) {
            BonusManager.PromoInfo(false, false, false)
        } else {
            val config = ConfigurationRepository.from(context).configuration
            // Each flag is the configuration switch AND a stored preference that defaults to true.
            // For example, with toolbar promotion enabled in config and never cleared, the value
            // is true; after clearToolbarPromo, it is false even though config still says true.
            BonusManager.PromoInfo(
                    config.bonusOfflineSettings.isPromoteInToolbarEnabled && preferences.getBoolean(
                            PROMOTE_BONUS_OFFLINE_IN_TOOLBAR, true),
                    config.bonusOfflineSettings.isPromoteWithPromoViewEnabled && preferences.getBoolean(
                            PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW, true),
                    config.bonusOfflineSettings.isPromoteWithStarInSidebarEnabled && preferences.getBoolean(
                            PROMOTE_BONUS_OFFLINE_WITH_STAR_IN_SIDEBAR, true)
            )
        }
    }

    override fun clearToolbarPromo() {
        // The toolbar flag is written only while it is currently promoted, so nothing is stored
        // while the feature is off; the other two flags are written unconditionally.
        if (getPromoInfo().shouldPromoteInToolbar) {
            preferences.edit().putBoolean(PROMOTE_BONUS_OFFLINE_IN_TOOLBAR, false).apply()
        }
    }

    override fun clearPromoViewButton() {
        preferences.edit().putBoolean(PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW, false).apply()
    }

    override fun clearAllPromos() {
        clearToolbarPromo()
        clearPromoViewButton()
        // The sidebar star has no separate clear method, so it is only turned off here.
        preferences.edit().putBoolean(PROMOTE_BONUS_OFFLINE_WITH_STAR_IN_SIDEBAR, false).apply()
    }

    override fun getBonusOfflineLimit(context: Context) =
            ConfigurationRepository.from(context).configuration.bonusOfflineSettings.limit

    override fun isTermsAccepted() = preferences.getBoolean(BONUS_OFFLINE_TERMS_OF_THE_AGREEMENT_ACCEPTED, false)

    /**
     * The flag is written once and never reset in this class.
     */
    override fun acceptTerms() = preferences.edit().putBoolean(BONUS_OFFLINE_TERMS_OF_THE_AGREEMENT_ACCEPTED, true).apply()

    /**
     * Returns 0 until updateLastSyncTime has been called.
     */
    override fun getLastSyncTime(context: Context) =
        preferences.getLong(LAST_BONUS_OFFLINE_SYNC, 0)

    /**
     * Stores wall-clock milliseconds, so a change to the device clock shifts the value.
     */
    override fun updateLastSyncTime() = preferences.edit().putLong(LAST_BONUS_OFFLINE_SYNC, System.currentTimeMillis()).apply()

    override fun hasCachedBonuses(context: Context, login: String): Boolean {
        return getCacheFile(context, login).let {
            // An existing but empty file counts as no cache, so a zero-length write does not make
            // bonuses look available.
            it.exists() && it.isFile && it.length() > 0
        }
    }

    /**
     * The login is used verbatim in the file name; for example, login "user" gives
     * "user_bonuses.json" inside cacheDir.
     */
    override fun getCacheFile(context: Context, login: String): File =
        File(context.cacheDir, "${login}_bonuses.json")

    companion object {
        private const val PROMOTE_BONUS_OFFLINE_IN_TOOLBAR = "promote_bonus_offline_in_toolbar"
        private const val PROMOTE_BONUS_OFFLINE_WITH_STAR_IN_SIDEBAR = "promote_bonus_offline_with_star_in_sidebar"
        private const val PROMOTE_BONUS_OFFLINE_WITH_PROMO_VIEW = "promote_bonus_offline_with_promo_view"
        private const val BONUS_OFFLINE_TERMS_OF_THE_AGREEMENT_ACCEPTED = "bonus_offline_terms_of_the_agreement_accepted"
        private const val LAST_BONUS_OFFLINE_SYNC = "last_bonus_offline_sync"
    }
}
