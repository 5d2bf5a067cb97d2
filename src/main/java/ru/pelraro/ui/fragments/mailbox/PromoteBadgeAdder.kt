/*
 * Adds a promotional label to one item of a mailbox menu. The item comes from the display-mode
 * configuration: its name is looked up as an Android "id" resource, and that id is then searched
 * for in the menu passed to addPromoBadge. No label is added when the name is empty, when the mode
 * is neither fullscreen nor badge, or when the stored promo progress already records a pressed
 * badge.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.PromoTextSpan
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper.PromoProgress
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "PromoteBadgeAdder ", logLevel = Level.D)
class PromoteBadgeAdder(private val context: Context) {
    private val log = Log.getLog(PromoteBadgeAdder::class.java)
    fun addPromoBadge(menu: Menu) {
        val config = ConfigurationRepository.from(context).configuration.displayModeConfig
        if (!shouldSkipBadge(config) && !isAlreadyPromoted(config)) {
            // getIdentifier returns 0 when no resource matches the name, so 0 becomes null and the
            // menu is never searched.
            val itemId: Int? = context.getResources().getIdentifier(config.name, "id", context.packageName).let { if(it == 0) null else it }
            val menuForPromote = itemId?.let { menu.findItem(it) }
            if (menuForPromote != null) {
                setBadgeTitle(menuForPromote)
            } else {
                log.w("No menu item with id $config")
            }
        }
    }

    private fun shouldSkipBadge(config: Configuration.DisplayModeConfig): Boolean {
        if (TextUtils.isEmpty(config.name) || !config.isFullscreenOrBadge) {
            log.i("No promo badge")
            return true
        }
        return false
    }

    private fun isAlreadyPromoted(config: Configuration.DisplayModeConfig): Boolean {
        if (PromoteMenuHelper.getPromoProgress(context, config.name) == PromoProgress.BADGE_PRESSED) {
            log.i("$config was already promoted")
            return true
        }
        return false
    }

    private fun setBadgeTitle(menuItem: MenuItem) {
        val oldTitle = menuItem.title
        val newTitle: String = context.getString(R.string.promo_new).toUpperCase()
        val promoTitle = SpannableStringBuilder(oldTitle)
        // The span covers the whole original title, from 0 to its length, and receives both the
        // old text and the uppercased localized label.
        promoTitle.setSpan(PromoTextSpan(context, oldTitle.toString(), newTitle), 0, oldTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        menuItem.title = promoTitle
    }
}
