/*
 * Shows a frameless full-screen dialog that spotlights one view of the host activity. It looks
 * that view up by resource name through PromoteMenuHelper and lays a pulsing circle, a background
 * shape, an arrow, a title and a description around the view's on-screen centre. Two kinds of
 * pre-draw listener keep the overlay in place. One watches the promoted view and stores its centre
 * in lastPosition. Each time that centre moves, it installs another listener on the container,
 * which translates the overlay until it already sits where computed. Taps, cancels and touches on
 * the circle are logged to analytics, and the dialog never survives a state restore.
 */
package ru.pelraro.ui.fragments.mailbox

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.ui.fragments.adapter.ExecutedFlagStore
import ru.pelraro.ui.fragments.tutorial.AvatarsSize
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarViewFactory

class PromoDialogFragment : DialogFragment() {

    private lateinit var promoContainer: ViewGroup
    /**
     * The host view being promoted; it stays null when the activity is not a PromoHost or the view
     * is not found.
     */
    private var promoView: View? = null
    /**
     * Screen centre of the promoted view, starting at (0,0); every overlay offset is measured from
     * it.
     */
    private var lastPosition: Point = Point()
    /**
     * Falls back to an empty string without arguments, which makes onCreateView dismiss at once.
     */
    private val resToPromote by lazy { arguments?.getString(RES_TO_PROMOTE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style gives the overlay the whole window; onViewCreated also removes
        // dimming and the window background.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogStyle)
        // A dialog restored from saved state is closed right away
        if (savedInstanceState?.getBoolean(EXTRA_SHOULD_BE_DISMISSED, false) == true) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.promo_dialog, container, false)
        view.findViewById<TextView>(R.id.feature_description).setText(R.string.promo_feature_description)
        view.findViewById<TextView>(R.id.feature_title).setText(R.string.promo_feature_title)
        promoContainer = view.findViewById<FrameLayout>(R.id.promo_container)
        val hostActivity = activity
        // Without a resource name or an activity there is nothing to anchor to, but a view must
        // still be returned.
        if (resToPromote.isEmpty() || hostActivity == null) {
            dismiss()
            return view
        }
        // A tap on the container outside the circle counts as a "void" action and still marks the
        // promo as dismissed.
        promoContainer.setOnClickListener {
            onFullscreenDismissed()
            trackPromoAction(hostActivity, "void")
            dismiss()
        }
        val resId = PromoteMenuHelper.getResourceId(hostActivity as Context, resToPromote)
        // The activity must implement PromoHost, or promoView stays null and the dialog closes.
        val host = activity as? PromoteMenuHelper.PromoHost
        promoView = if (host != null) PromoteMenuHelper(hostActivity, host).findView(resId) else null
        val promo = promoView
        if (promo != null) {
            // Order matters: the pulsar must exist before positionViews looks it up, and
            // bindPreDrawListener records lastPosition before installPreDrawListener places views
            // from it.
            addPulsarView(promoContainer)
            bindPreDrawListener(promo)
            installPreDrawListener()
        } else {
            dismiss()
        }
        return view
    }

    /**
     * Repositions on every frame until positionViews reports nothing left to move, then removes
     * itself; returning true lets each frame draw.
     */
    private inner class PromoContainerPreDrawListener(private val promoContainer: ViewGroup) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (!positionViews(promoContainer)) {
                promoContainer.viewTreeObserver.removeOnPreDrawListener(this)
            }
            return true
        }
    }

    /**
     * Places views immediately, then adds a new container listener; each call adds another
     * instance.
     */
    private fun installPreDrawListener() {
        positionViews(promoContainer)
        promoContainer.viewTreeObserver.addOnPreDrawListener(PromoContainerPreDrawListener(promoContainer))
    }

    /**
     * Primes lastPosition, then re-runs the container placement while the fragment is added and
     * the centre keeps moving; the listener removes itself on the first frame with an unchanged
     * centre or a detached fragment.
     */
    private fun bindPreDrawListener(view: View) {
        hasPositionChanged(view)
        view.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (isAdded && hasPositionChanged(view)) {
                            installPreDrawListener()
                        } else {
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        return true
                    }
                }
        )
    }

    /**
     * Updates lastPosition as a side effect whenever the centre differs.
     */
    private fun hasPositionChanged(view: View): Boolean {
        val point = computeCenter(view)
        return if (lastPosition != point) {
            lastPosition = point
            true
        } else {
            false
        }
    }

    private fun addPulsarView(group: ViewGroup) {
        // The id check keeps the pulsar from being added twice.
        if (group.findViewById<View>(R.id.promo_pulsar_view) != null) {
            return
        }
        val view = PulsarCircleView(activity!!)
        val color = ContextCompat.getColor(view.context, R.color.promo_pulsar_color)
        val factory = PulsarViewFactory.ColorPulsarStyle(color)
        val builder = PulsarViewFactory.AnimatedPulsarBuilder(factory, 350L)
        val size = AvatarsSize.SMALL.getSize(view.context)
        view.setStrategy(builder.createPulsar(size, view.context))
        // Whether the pulsar is active comes from a boolean resource.
        view.setActive(view.context.resources.getBoolean(R.bool.show_pulsar_on_promo))
        view.id = R.id.promo_pulsar_view
        view.setOnClickListener({ onPromoClicked() })
        group.addView(view)
    }

    /**
     * Forwards the tap to the real view with performClick, so the host reacts as if its own item
     * was tapped, then closes the dialog; "menu" is logged only for views the helper reports as
     * promotable.
     */
    private fun onPromoClicked() {
        val promo = promoView
        val hostActivity = activity
        if (promo == null || hostActivity == null) return
        if (PromoteMenuHelper.isPromotable(promo)) {
            trackPromoAction(hostActivity, "menu")
        }
        promo.performClick()
        onFullscreenDismissed()
        dismiss()
    }

    @Analytics
    private fun trackPromoAction(context: Context, action: String) {
        val params = LinkedHashMap<String, String>()
        params["action"] = action
        // Nothing is logged when the context is an AnalyticsContext.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getInstance(context).logEvent("InMailPromo_Action", params)
        }
    }

    private fun onFullscreenDismissed() {
        val hostActivity = activity
        if (hostActivity != null) {
            // The mute promo additionally marks the "mute_notification_plate_id" flag as executed.
            if ("toolbar_mailview_action_mute" == resToPromote) {
                ExecutedFlagStore(context, "mute_notification_plate_id").setExecuted()
            }
            PromoteMenuHelper.setPromoProgress(hostActivity, resToPromote, PromoteMenuHelper.PromoProgress.FULLSCREEN_DISMISSED)
        }
    }

    /**
     * Reached on back press or an outside touch; logs "cancel" before recording the dismissal.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        context?.let { trackPromoAction(it, "cancel") }
        onFullscreenDismissed()
    }

    /**
     * Returns false once the background already sits at its computed spot, which stops the
     * container listener; only the background is checked. Example: container at screen (0,50),
     * lastPosition (300,400), background 200x200 gives (300,350) minus (100,100) = (200,250).
     */
    fun positionViews(container: ViewGroup): Boolean {
        val location = IntArray(2)
        container.getLocationOnScreen(location)
        val containerPos = Point(location[0], location[1])
        val background = container.findViewById<View>(R.id.background_shape)
        val backgroundSize = Point(background.width, background.height)
        if (!isPositionDifferent(background){ computeDelta(containerPos, backgroundSize) }) {
            return false
        }
        // A fresh touch listener is set on each pass, so any press state from the previous
        // listener is dropped.
        background.setOnTouchListener(CircleTouchListener())
        background.translateBy { computeDelta(containerPos, backgroundSize) }
        val pulsarView = container.findViewById<View>(R.id.promo_pulsar_view) as PulsarCircleView?
        pulsarView?.translateBy { computeSizedOffset(containerPos) }
        val anchor = container.findViewById<View>(R.id.arrow)
        anchor.translateBy { computeArrowPosition(containerPos, anchor) }
        val titleView = container.findViewById<View>(R.id.feature_title)
        titleView.translateBy { computeTitlePosition(containerPos, anchor, titleView) }
        val textView = container.findViewById<View>(R.id.feature_description)
        textView.translateBy { computeTextPosition(containerPos, anchor, titleView) }
        return true
    }

    /**
     * Converts the promoted centre from screen coordinates into an offset from the container's
     * origin.
     */
    private fun offsetFromLast(point: Point): Point {
        return lastPosition.sub(point)
    }

    /**
     * Centres a square as large as the bordered pulsar. For example, size 40 and border 4 give 48,
     * so the offset is reduced by (24,24).
     */
    private fun computeSizedOffset(point: Point): Point {
        return offsetFromLast(point).sub(computeBorderSize().half())
    }

    private fun computeDelta(position: Point, size: Point): Point {
        return offsetFromLast(position).sub(size.half())
    }

    /**
     * Pulsar size plus a border on both sides, the same on both axes; this throws when the
     * fragment has no context.
     */
    private fun computeBorderSize(): Point {
        val context = context
        if (context != null) {
            val pulsarSize = AvatarsSize.SMALL.getSize(context)
            val borderSize = context.resources.getDimensionPixelSize(R.dimen.pulsar_view_border)
            return (pulsarSize + borderSize * 2).toPoint()
        }
        throw IllegalStateException()
    }

    /**
     * Puts the arrow left of the circle by arrow_margin_right plus the anchor width, shifted
     * vertically by a quarter of its height less half the border. Example: sized offset (276,326),
     * margin 8, anchor 32x32, half border 24 gives (268,326) minus (32,-16) = (236,342).
     */
    private fun computeArrowPosition(containerPos: Point, anchor : View): Point {
        val spaceBetweenAnchorAndCircle = computeSizedOffset(containerPos)
        val intrinsicTextWidth = context!!.resources.getDimensionPixelSize(R.dimen.arrow_margin_right)
        val arrowOffset = spaceBetweenAnchorAndCircle.sub(Point(intrinsicTextWidth, 0))
        val fixBadPosition = Point(anchor.width , anchor.height / 4 - computeBorderSize().half().y)
        return arrowOffset.sub(fixBadPosition)
    }

    /**
     * Right-aligns the title title_margin_right left of the arrow, with its top at the arrow's
     * bottom minus title_margin_top.
     */
    private fun computeTitlePosition(containerPos: Point, anchor: View, title: View): Point {
        val arrowPos = computeArrowPosition(containerPos, anchor)
        val offset = arrowPos.sub(Point(title.width, 0)).sub(Point(context!!.resources.getDimensionPixelSize(R.dimen.title_margin_right), 0)).
                sub(Point(0, context!!.resources.getDimensionPixelSize(R.dimen.title_margin_top))).
                sub(Point(0, -anchor.height))
        return offset
    }

    /**
     * The description starts below the title by the title's height plus text_margin_top.
     */
    private fun computeTextPosition(containerPos: Point, anchor: View, title: View): Point {
        return computeTitlePosition(containerPos, anchor, title).
                add(Point(0, context!!.resources.getDimensionPixelSize(R.dimen.text_margin_top))).
                add(Point(0, title.height))
    }

    /**
     * The lambda's result becomes the view's translation; callers ignore the view passed to it.
     */
    private inline fun View.translateBy(position: (View) -> Point) {
        position(this).let {
            translationX = it.x.toFloat()
            translationY = it.y.toFloat()
        }
    }

    /**
     * view.x and view.y include any current translation and are truncated to whole pixels before
     * comparing.
     */
    private inline fun isPositionDifferent(view: View, position: () -> Point): Boolean {
        position().let {
            return view.x.toInt() != it.x || view.y.toInt() != it.y
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparency and no dimming let the host screen show around the overlay.
        dialog?.apply {
            window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Always set, so any recreated instance dismisses itself in onCreate.
        outState.putBoolean(EXTRA_SHOULD_BE_DISMISSED, true)
        super.onSaveInstanceState(outState)
    }

    // Consumes touches that start and end inside the circle inscribed in the view
    private inner class CircleTouchListener : View.OnTouchListener {
        private var pressedInside = false
        /**
         * Compares squared distances, so no square root is needed and the edge counts as inside.
         * Example: a 100-wide view has centre (50,50) and radius 50, and the point (90,90) gives
         * 1600+1600=3200>2500, which is outside.
         */
        fun isWithinRadius(p: Point, center: Point, radius: Int): Boolean {
            val dx = (center.x - p.x)
            val dy = (center.y - p.y)
            return (dx * dx + dy * dy <= radius * radius)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val center = Point(v.width / 2, v.height / 2)
            val inside = isWithinRadius(Point(event.x.toInt(), event.y.toInt()), center, v.width / 2)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (inside) pressedInside = true
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    if (pressedInside) {
                        context?.apply {
                            trackPromoAction(this, "background")
                        }
                        pressedInside = false
                        return true
                    }
                }
            }
            return pressedInside
        }
    }

    companion object PointMath {
        private const val RES_TO_PROMOTE = "RES_TO_PROMOTE"
        private const val EXTRA_SHOULD_BE_DISMISSED = "EXTRA_SHOULD_BE_DISMISSED"

        /**
         * Uses the same integer value for both coordinates.
         */
        fun Number.toPoint(): Point {
            return Point(toInt(), toInt())
        }

        /**
         * Halves with integer division, so odd sizes round toward zero; the receiver is copied,
         * not changed.
         */
        fun Point.half(): Point {
            return Point(this).apply { set(x / 2, y / 2) }
        }

        fun Point.add(point: Point): Point {
            return Point(this).apply { offset(point.x, point.y) }
        }

        /**
         * Returns a new Point and leaves the receiver unchanged, as add does.
         */
        fun Point.sub(point: Point): Point {
            return Point(this).apply { offset(-point.x, -point.y) }
        }

        /**
         * The name is stored in arguments so it is available again after the fragment is
         * recreated.
         */
        fun newInstance(resToPromote: String): PromoDialogFragment {
            return PromoDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(RES_TO_PROMOTE, resToPromote)
                }
            }
        }

        /**
         * Centre in screen coordinates, with integer halves of the view's size.
         */
        private fun computeCenter(view: View): Point {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return Point(location[0] + view.width / 2, location[1] + view.height / 2)
        }
    }
}
