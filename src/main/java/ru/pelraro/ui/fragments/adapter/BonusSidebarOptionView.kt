/*
 * A single-item folder-list adapter that renders one sidebar option and decorates it. After the
 * parent builds the row, getView keeps the row's text view, resizes the left icon and reapplies
 * the right-hand promo badge. The isPromoHighlighted setter redraws the badge on the kept view
 * without a rebind. While the view is visible, each getView call also logs a view event with the
 * current highlight state. The badge is a custom drawable: a filled circle with a small star drawn
 * on top.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import java.util.LinkedHashMap
import ru.pelraro.ui.fragments.adapter.MenuAdapter.MenuItem

class BonusSidebarOptionView(
        context: Context,
        optionItemInfo: MenuItem
) : FolderListAdapter(context, listOf(optionItemInfo), true, false) {

    /**
     * The last text view returned by getView; it is null until the first call, so setting the
     * highlight earlier only updates the flag.
     */
    private var textView: TextView? = null
    private var promoHighlighted = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        textView = view.findViewById(R.id.text)
        // Runs on every getView so a recycled row shows the current highlight.
        updateCompoundDrawables()

        // Height and width use the same dimension, so the icon stays square.
        val leftIconView: View = view.findViewById<View>(R.id.left_icon)!!
        leftIconView.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_left_icon_size)
        leftIconView.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_left_icon_size)

        // Logs on every bind while visible, so each rebind logs again.
        if (isVisible) {
            sendSidebarViewAnalytics(promoHighlighted, context)
        }
        return view
    }

    private fun updateCompoundDrawables() {
        textView?.also {
            // Indices 0, 1 and 3 are left, top and bottom; only the right slot (2) is replaced.
            val left = it.compoundDrawables[0]
            val top = it.compoundDrawables[1]
            val bottom = it.compoundDrawables[3]
            if (promoHighlighted) {
                val right = createPromoDrawable(context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_padding_right))
                it.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
            } else {
                it.setCompoundDrawablesWithIntrinsicBounds(left, top, null, bottom)
            }
        }
    }

    private fun createPromoDrawable(rightOffset: Int): Drawable {
        return object : Drawable() {
            private val circleRadius: Int = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_circle_radius)
            private val starRadius: Int = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_star_radius)

            override fun draw(canvas: Canvas) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.color = ContextCompat.getColor(context, R.color.promo_star_bg)
                }
                // The circle centre is moved left of the bounds centre by rightOffset pixels; for
                // example, bounds 0..40 wide with an offset of 8 give a centre x of 12.
                val cx = bounds.exactCenterX() - rightOffset
                canvas.drawCircle(cx, bounds.exactCenterY(), circleRadius.toFloat(), paint)

                val starDrawable = context.resources.getDrawable(R.drawable.ic_star_promo_small, null)
                // The star fills a square of side 2 * starRadius centred on the circle.
                starDrawable.setBounds(cx.toInt() - starRadius, bounds.exactCenterY().toInt() - starRadius, cx.toInt() + starRadius, bounds.centerY() + starRadius)
                starDrawable.draw(canvas)
            }

            override fun setAlpha(alpha: Int) = Unit
            override fun setColorFilter(colorFilter: ColorFilter?) = Unit
            override fun getOpacity() = PixelFormat.OPAQUE
        }
    }

    @Analytics
    private fun sendSidebarViewAnalytics(highlighted: Boolean, context: Context) {
        val eventParams: MutableMap<String, String> = LinkedHashMap()
        eventParams["highlighted"] = highlighted.toString()
        // The event is logged only when the context is not an AnalyticsContext.
        val contextIsContainer = context is AnalyticsContext
        if (contextIsContainer.not()) {
            AnalyticsLoggers.getLogger(context).logEvent("Bonus_Offline_Sidebar_View", eventParams)
        }
    }

    var isPromoHighlighted: Boolean
        get() = promoHighlighted
        set(value) {
            // Redraws at once so a row that is already bound updates.
            promoHighlighted = value
            updateCompoundDrawables()
        }
}
