package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.preference.PreferenceManager
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.ui.fragments.mailbox.menu.Resolution

class PromoteMenuHelper(
        private val context: Context,
        private val toolbarActivity: PromoteMenuHelper.PromoHost
) {
    enum class PromoProgress {
        BADGE_PRESSED,
        FULLSCREEN_DISMISSED,
        NONE
    }

    companion object {
        fun isPromotable(view: View) = view !is ActionMenuItemView

        /**
         * Progress is kept per resource name; if nothing is stored, NONE is returned.
         */
        fun getPromoProgress(context: Context, res: String): PromoProgress {
            val progress = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("MENU_PROMO_PROGRESS_$res", null)
            // valueOf throws if the stored string is not a PromoProgress name.
            return progress?.let { PromoProgress.valueOf(it) } ?: PromoProgress.NONE
        }
        fun setPromoProgress(context: Context, res: String, progress: PromoProgress) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("MENU_PROMO_PROGRESS_$res", progress.name)
            .apply()
        }

        @IdRes
        fun getResourceId(context: Context?, id: String) =
            context?.let {
                it.resources?.getIdentifier(id, "id", it.packageName)
            } ?: 0

        fun canShowPromo(toolbarActivity: PromoHost, @IdRes id: Int) =
            toolbarActivity.menuToolbar?.run {
                // A promo needs a menu item whose view is not in the toolbar, i.e. one moved into
                // the overflow.
                hasMenuItem(id) && isMissingView(id)
            } ?: false

        fun dismissFullscreenPromo(supportFragmentManager: FragmentManager) {
            (supportFragmentManager
                .findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG") as? PromoDialogFragment)?.dismiss()
        }
    }

    interface PromoHost {
        val menuToolbar: MenuToolbar?
    }

    class ToolbarMenuWrapper(override val toolbar: Toolbar?) : MenuToolbar {
        override val container: ViewGroup?
            get() = toolbar?.getChildAt(1) as? ViewGroup
    }

    interface MenuToolbar {
        val container: ViewGroup?
        // Whether the view corresponding to the menu item has not been rendered yet
        fun isMissingView(@IdRes id: Int) =
            toolbar?.findViewById<View?>(id) == null
        // Whether the toolbar child count matches the resolution or the last displayed view is promotable
        fun hasRoomFor(resolution: Resolution): Boolean {
            val toolbar = toolbar
            // && binds tighter than ||, so a promotable last child alone is enough even if the
            // toolbar is null.
            return toolbar != null && toolbar.childCount == resolution.countEnabled() || hasLastChild()
        }
        fun hasMenuItem(@IdRes id: Int) = toolbar?.menu?.findItem(id) != null
        val toolbar: Toolbar?
        fun findViewById(@IdRes id: Int): View? = toolbar?.findViewById(id)
        val lastChild: View?
            get() = container?.run {
                // An ActionMenuItemView last child yields null, so only the overflow-style view is
                // used.
                getChildAt(childCount - 1)?.takeIf(::isPromotable)
            }
        fun hasLastChild() = lastChild != null
    }

    /**
     * Shows the fullscreen promo for the given resource once the toolbar has room for it and
     * the corresponding view can be resolved.
     * A missing toolbar action menu gets handled gracefully
     */
    fun promote(@IdRes resId: Int, resName: String, resolution: Resolution, supportFragmentManager: FragmentManager) {
        // If there is no room yet, the promo waits until a child is added.
        runWhenVisible(resolution) {
            if (resolveView(resId) != null) {
                showFullscreenPromo(resName, supportFragmentManager)
            }
        }
    }

    /**
     * View lookup. Will return null if:
     * - there is no toolbar or it has no such menu item
     */
    fun findView(@IdRes id: Int) = resolveView(id)

    /**
     * Resolves a view corresponding to the given id. If there is a corresponding toolbar item and
     * this item has been collapsed into a "More"/"Overflow" item it returns the last promotable
     * toolbar child instead.
     */
    private fun resolveView(@IdRes id: Int): View? = toolbarActivity.menuToolbar?.run {
        if (hasMenuItem(id)) {
            when {
                // If the item has no view of its own, the promotable last child (overflow) is used
                // as its anchor.
                isMissingView(id) -> lastChild
                else -> findViewById(id)
            }
        } else null
    }

    private fun runWhenVisible(resolution: Resolution, action: () -> Unit) {
        toolbarActivity.menuToolbar?.run {
            if (hasRoomFor(resolution)) {
                action()
            } else {
                // This replaces any hierarchy listener already on the container; with a null
                // container nothing is scheduled.
                container?.setOnHierarchyChangeListener(
                    ChildAddedListener(this, action, resolution)
                )
            }
        }
    }

    class ChildAddedListener(
        private val toolbar: MenuToolbar,
        private val action: () -> Unit,
        private val resolution: Resolution
    ) : ViewGroup.OnHierarchyChangeListener {

        override fun onChildViewRemoved(parent: View?, child: View?) = Unit

        override fun onChildViewAdded(parent: View?, child: View?) {
            // Once there is room the listener removes itself, so action runs at most once here;
            // showFullscreenPromo's tag check blocks a second dialog.
            if (toolbar.hasRoomFor(resolution)) {
                (parent as? ViewGroup)?.setOnHierarchyChangeListener(null)
                action()
            }
        }
    }

    private fun showFullscreenPromo(s: String, supportFragmentManager: FragmentManager) {
        // The tag check keeps one fullscreen promo at a time; the view is tracked only when the
        // dialog is shown.
        if (supportFragmentManager.findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG") == null) {
            val transaction = supportFragmentManager.beginTransaction()
            trackView(context, s)
            PromoDialogFragment.newInstance(s).show(transaction, "FRAGMENT_FULLSCREEN_PROMO_TAG")
        }
    }

    @Analytics
    private fun trackView(context: Context?, res: String?) {
        val params = mutableMapOf<String, String>()
        // A null res is logged as the text "null".
        params["resource"] = res.toString()
        // Logs only when the context is not an AnalyticsContext.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("InMailPromo_View", params)
        }
    }
}
