/*
 * Renders a receipt plate and binds a ReceiptViewModel into it. The constructor inflates the
 * receipt layout into this view and tints the paid icon. It also routes taps on the expand toggle,
 * pay button, show-receipt link and find-out-more link to four presenter callbacks. setReceiptData
 * stores the model and binds it. Binding fills the amount, account and optional period and payer
 * rows, then fixes the content height for the expanded or collapsed state. Every child lookup goes
 * through getChildView, so ids resolve against the inflated layout.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.mailapp.ViewIds.Ids
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class ReceiptView : AbstractPlate {

    /**
     * These plate hooks resolve through the child-view cache. The hidden-divider lookup throws
     * through `!!` if that id is absent from the inflated layout.
     */
    override fun getContentView(): ViewGroup = getChildView(Ids.mainContent) as ConstraintLayout
    override fun getArrowView(): View = getChildView(Ids.arrowExpandContent) as ImageView
    override fun getHiddenDivider(): View = getChildView(Ids.hiddenContentDivider)!!
    /**
     * The plate animates the same nine text fields that getTextFields returns.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getViewsToAnimate(): Array<View> = getTextFields() as Array<View>

    /**
     * Assign this before the user can tap any wired control, because every click handler in the
     * constructor calls into it.
     */
    lateinit var presenter: ReceiptViewPresenter

    private var receiptModel: ReceiptViewModel? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The layout is inflated without a root and then added as a child, so every later
        // findViewById searches inside it.
        addView(View.inflate(context, R.layout.mailview_receipt_view, null))
        with(getChildView(Ids.paid) as FontTextView) {
            // Index 0 is the left compound drawable. SRC_IN recolours its opaque pixels to the
            // success colour and keeps its shape.
            val billIconDrawable = compoundDrawables[0]
            billIconDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context,
                    R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)
        }
        // Taps map to presenter callbacks as follows: toggle to onHidden, pay to onReceiptLoaded,
        // show receipt to onReceiptEmpty, find out more to onRetryClicked.
        getChildView(Ids.expandToggle)!!.setOnClickListener { presenter.onHidden() }
        (getChildView(Ids.payButton) as FontButton).setOnClickListener { presenter.onReceiptLoaded() }
        (getChildView(Ids.showReceipt) as FontTextView).setOnClickListener { presenter.onReceiptEmpty() }
        getChildView(Ids.findOutMore)!!.setOnClickListener { presenter.onRetryClicked() }
    }

    /**
     * Passing null clears the stored model but leaves the text and visibility from the last bind
     * on screen.
     */
    fun setReceiptData(data: ReceiptViewModel?) {
        receiptModel = data
        receiptModel?.let { bindReceiptData(it) }
    }

    /**
     * This compares the laid-out pixel height with the collapsed contentHeight. Before the first
     * layout pass the height is 0, so the result is false.
     */
    fun isContentOverflowing(): Boolean {
        return (getChildView(Ids.mainContent) as ConstraintLayout).height > contentHeight
    }

    private fun bindReceiptData(model: ReceiptViewModel) {
        with(getChildView(Ids.amount) as FontTextView) {
            text = String.format(context.getString(R.string.receipt_view_bill_text), model.amount)
        }
        // Each optional row hides or shows its label together with its value, so a label never
        // remains without its value.
        if (model.period != null) {
            with(getChildView(Ids.period) as FontTextView) {
                text = model.period
                getChildView(Ids.periodLabel)!!.visibility = View.VISIBLE
                visibility = View.VISIBLE
            }
        } else {
            getChildView(Ids.periodLabel)!!.visibility = View.GONE
            getChildView(Ids.period)!!.visibility = View.GONE
        }
        if (model.payer != null) {
            with(getChildView(Ids.payer) as FontTextView) {
                text = model.payer
                getChildView(Ids.payerLabel)!!.visibility = View.VISIBLE
                visibility = View.VISIBLE
            }
        } else {
            getChildView(Ids.payerLabel)!!.visibility = View.GONE
            getChildView(Ids.payer)!!.visibility = View.GONE
        }
        if (model.enableShowReceiptButton) {
            with(getChildView(Ids.showReceipt) as FontTextView) {
                // This calls the Int overload of setText, so showReceiptButtonText is a string
                // resource id rather than text.
                setText(model.showReceiptButtonText)
                visibility = View.VISIBLE
            }
        } else {
            getChildView(Ids.showReceipt)!!.visibility = View.GONE
        }
        with(getChildView(Ids.account) as FontTextView) {
            text = model.account
        }
        with(getChildView(Ids.amountHidden) as FontTextView) {
            text = String.format(context.getString(R.string.receipt_view_amount), ellipsize(model.amount))
        }
        // When expanded, the content takes its natural height and the arrow is flipped; when
        // collapsed, the height is pinned to contentHeight.
        if (model.showExpanded) {
            (getChildView(Ids.mainContent) as ConstraintLayout).layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            (getChildView(Ids.arrowExpandContent) as ImageView).rotation = -180f
        } else {
            (getChildView(Ids.mainContent) as ConstraintLayout).layoutParams.height = contentHeight
        }
        (getChildView(Ids.mainContent) as ConstraintLayout).requestLayout()
    }

    fun getTextFields() = arrayOf(
            getChildView(Ids.periodLabel) as FontTextView,
            getChildView(Ids.payerLabel) as FontTextView,
            getChildView(Ids.accountLabel) as FontTextView,
            getChildView(Ids.showReceipt) as FontTextView,
            getChildView(Ids.period) as FontTextView,
            getChildView(Ids.payer) as FontTextView,
            getChildView(Ids.account) as FontTextView,
            getChildView(Ids.amountHidden) as FontTextView,
            getChildView(Ids.amountLabel) as FontTextView)

    /**
     * The cache is created on first lookup and is keyed by view id.
     */
    private var viewCache4: HashMap<Int, View?>? = null

    // Child views are looked up once and then served from the cache.
    fun getChildView(id: Int): View? {
        if (viewCache4 == null) {
            viewCache4 = HashMap()
        }
        var view = viewCache4!![id]
        // A null result is stored but still counts as a miss, so an id missing from the layout is
        // searched again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache4!![id] = view
        }
        return view
    }
}
