/*
 * Decides when to show a promotion for a configured mailbox menu item and records what the user
 * does with it. Four one-shot callbacks each set a readiness flag and retry maybeShowPromo. That
 * method shows the promo through PromoteMenuHelper only once every flag is set, the menu is
 * hidden, the config is fullscreen, the current Resolution contains the item, and no progress is
 * stored yet. setMenuVisible logs an open event while the badge is pending and dismisses any
 * fullscreen promo. onMenuItemClicked stores BADGE_PRESSED, which stops later promotion and
 * events.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.support.v4.app.FragmentManager
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper.PromoProgress
import ru.pelraro.ui.fragments.mailbox.menu.Resolution

class PromoteMenuController(private val mailView: PromoteMenuView){

    private val promoteConfig = ConfigurationRepository.from(context).configuration.displayModeConfig
    /**
     * A value of 0 here stops maybeShowPromo from ever showing anything.
     */
    private val promoteMenuItemId = PromoteMenuHelper.getResourceId(context, promoteConfig.name)

    private val context: Context
        get() = mailView.context

    private var menuResolved: Boolean = false
    private var dataLoaded: Boolean = false
    private var syncFinished: Boolean = false
    private var menuReady: Boolean = false
    private var menuVisible : Boolean = false

    /**
     * Read from stored progress on every access, so a press recorded by onMenuItemClicked takes
     * effect at once.
     */
    private val isPromoPending: Boolean
        get() {
            val promoProgress = PromoteMenuHelper.getPromoProgress(context, promoteConfig.name)
            return promoteConfig.isFullscreenOrBadge && promoProgress != PromoProgress.BADGE_PRESSED
        }

    fun onResumed(newResolution: Resolution) {
        // Each callback acts only on its first call, and later calls do not retry the promo.
        if (!menuReady) {
            menuReady = true
            maybeShowPromo(newResolution)
        }
    }

    fun onDataReady(newResolution: Resolution) {
        if (!syncFinished) {
            syncFinished = true
            maybeShowPromo(newResolution)
        }
    }

    fun onSynced(newResolution: Resolution) {
        if (!menuResolved) {
            menuResolved = true
            maybeShowPromo(newResolution)
        }
    }



    fun onMenuReady(newResolution: Resolution) {
        if (!dataLoaded) {
            dataLoaded = true
            maybeShowPromo(newResolution)
        }
    }

    fun setMenuVisible(visible: Boolean) {
        menuVisible = visible
        val badge = mailView.promoteBadge
        if (badge != null) {
            // The open event is sent on every call with visible true while these checks hold, so
            // each opening is logged until the badge is pressed.
            if(menuVisible && PromoteMenuHelper.canShowPromo(badge, promoteMenuItemId) && isPromoPending){
                sendMenuOpenEvent(context,promoteConfig.name)
            }

        }
        // Opening the menu removes a fullscreen promo, and a null fragment manager skips this
        // step.
        if(visible) {
            mailView.fragmentManager?.let {
                PromoteMenuHelper.dismissFullscreenPromo(it)
            }
        }
    }

    @Analytics
    private fun sendMenuOpenEvent(context: Context, promoteName: String) {
        val params = LinkedHashMap<String, String>()
        params.put("action", promoteName)
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("InMailPromoMenuOpen_Action", params)
        }
    }

    // The promo may only be shown after all four readiness signals have arrived
    private val isReadyToPromote: Boolean
        get() = menuReady && dataLoaded && menuResolved && syncFinished


    private fun maybeShowPromo(resolution: Resolution) {
        // Requiring NONE progress means any stored progress, including BADGE_PRESSED, prevents a
        // show. menuVisible must also be false, so only a callback that arrives while the menu is
        // closed can show it.
        if (promoteMenuItemId != 0
                && !menuVisible
                && promoteConfig.isFullscreen
                && isReadyToPromote && resolution.items.containsKey(promoteMenuItemId)
                && mailView.isMenuReady
                && isPromoNotShown(promoteConfig.name)) {
            showPromo(resolution)
        }
    }

    private fun showPromo(resolution: Resolution){
        val badge = mailView.promoteBadge
        // A missing badge host or fragment manager drops the show. The flags stay set, so a later
        // first-time callback can still retry.
        if(badge!=null) {
            val fragmentManager = mailView.fragmentManager
            if(fragmentManager!=null) {
                PromoteMenuHelper(context, badge).promote(promoteMenuItemId, promoteConfig.name, resolution, fragmentManager)
            }
        }
    }

    private fun isPromoNotShown(promoteName: String): Boolean {
        return PromoteMenuHelper.getPromoProgress(context, promoteName) == PromoProgress.NONE
    }

    fun onMenuItemClicked(itemId: Int) {
        // The progress check makes repeated clicks record the press, send the click event and
        // notify the view only once.
        if (itemId == promoteMenuItemId && PromoteMenuHelper.getPromoProgress(context, promoteConfig.name) != PromoProgress.BADGE_PRESSED) {
            PromoteMenuHelper.setPromoProgress(context, promoteConfig.name, PromoProgress.BADGE_PRESSED)
            sendPromoClickEvent(context,promoteConfig.name)
            mailView.onPromoBadgePressed()
        }
    }

    @Analytics
    private fun sendPromoClickEvent(context: Context, promoteName: String) {
        val params = LinkedHashMap<String, String>()
        params.put("action", promoteName)
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("InMailPromo_Action", params)
        }
    }


    /**
     * Implemented by the screen that hosts the menu. Its properties are read at call time, so a
     * null badge host or fragment manager just skips the step that needs it.
     */
    interface PromoteMenuView {
        val context: Context
        val promoteBadge: PromoteMenuHelper.PromoHost?
        val fragmentManager: FragmentManager?
        val isMenuReady : Boolean
        fun onPromoBadgePressed()
    }
}
