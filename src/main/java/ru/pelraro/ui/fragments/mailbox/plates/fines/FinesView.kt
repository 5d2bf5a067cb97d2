/*
 * Renders a fines plate. A FinesViewModel passed to setModel is bound onto child text views, and
 * the main content is sized expanded or collapsed. Which views show depends on the optional fields
 * present, the discount flag and a configured skin. Child views are found once through
 * getChildView's id cache and reused across binds. Clicks on three areas go to the presenter,
 * which must be assigned before any of them fire, and the AbstractPlate overrides expose the
 * animated views, arrow, divider and content container to the base class.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.ViewIds.Ids
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

class FinesView : AbstractPlate {

    private var model: FinesViewModel? = null
    /**
     * lateinit: a click before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: FinesViewPresenter

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        // The layout is inflated without a parent and then added, so it becomes this plate's
        // child.
        View.inflate(context, R.layout.mailview_fines_view, null).also { addView(it) }
        (getChildView(Ids.clickArea))!!.setOnClickListener {
            presenter.onHidden()
        }
        (getChildView(Ids.actionButton) as FontButton)
                .setOnClickListener {
                    presenter.onFinesLoaded()
                }
        (getChildView(Ids.showPhoto) as FontTextView)
                .setOnClickListener {
                    presenter.onFinesEmpty()
                }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getViewsToAnimate(): Array<View> = getFontTextViews() as Array<View>

    override fun getArrowView(): View = getChildView(Ids.arrowExpandContent) as ImageView

    override fun getHiddenDivider(): View = getChildView(Ids.hiddenContentDivider)!!

    override fun getContentView(): ViewGroup = getChildView(Ids.mainContent) as ConstraintLayout


    /**
     * True when the content's current height exceeds the collapsed contentHeight; for example, 300
     * against 120 gives true.
     */
    fun createCollapseAnimation(): Boolean =
            (getChildView(Ids.mainContent) as ConstraintLayout).getHeight() > contentHeight


    fun getFontTextViews(): Array<FontTextView> = arrayOf(
            getChildView(Ids.payWithDiscountTop) as FontTextView,
            getChildView(Ids.forDocumentLabel) as FontTextView,
            getChildView(Ids.documentNumber) as FontTextView,
            getChildView(Ids.description) as FontTextView,
            getChildView(Ids.violationPlace) as FontTextView,
            getChildView(Ids.payWithDiscountBottom) as FontTextView,
            getChildView(Ids.showPhoto) as FontTextView
    )

    private fun bindModel(model: FinesViewModel) {
        // Discount mode shows amountWithDiscount instead of amount and shows both discount labels
        // with the same deadline text. Otherwise both labels are hidden.
        if (model.withDiscount) {
            (getChildView(Ids.amount) as FontTextView).setText(
                    String.format(context.getString(R.string.fines_view_amount_with_discount), model.amountWithDiscount)
            )
            (getChildView(Ids.payWithDiscountTop) as FontTextView).setVisibility(View.VISIBLE)
            (getChildView(Ids.payWithDiscountBottom) as FontTextView).setVisibility(View.VISIBLE)
            val html = context.getString(R.string.fines_view_pay_with_discount_until, model.discountDeadline)
            (getChildView(Ids.payWithDiscountTop) as FontTextView).setText(html)
            (getChildView(Ids.payWithDiscountBottom) as FontTextView).setText(html)
        } else {
            (getChildView(Ids.amount) as FontTextView).setText(
                    String.format(context.getString(R.string.fines_view_amount), model.amount)
            )
            (getChildView(Ids.payWithDiscountTop) as FontTextView).setVisibility(View.GONE)
            (getChildView(Ids.payWithDiscountBottom) as FontTextView).setVisibility(View.GONE)
        }

        val documentNumber = model.documentNumber
        if (documentNumber != null) {
            (getChildView(Ids.forDocumentLabel) as FontTextView).setVisibility(View.VISIBLE)
            (getChildView(Ids.documentNumber) as FontTextView).setVisibility(View.VISIBLE)
            (getChildView(Ids.documentNumber) as FontTextView).setText(
                    String.format(context.getString(R.string.fines_view_document_number_template), documentNumber))
        } else {
            (getChildView(Ids.forDocumentLabel) as FontTextView).setVisibility(View.GONE)
            (getChildView(Ids.documentNumber) as FontTextView).setVisibility(View.GONE)
        }

        val description = model.description
        if (description != null) {
            (getChildView(Ids.description) as FontTextView).setVisibility(View.VISIBLE)
            (getChildView(Ids.description) as FontTextView).setText(description)
        } else {
            (getChildView(Ids.description) as FontTextView).setVisibility(View.GONE)
        }

        val violationPlace = model.violationPlace
        if (violationPlace != null) {
            (getChildView(Ids.violationPlace) as FontTextView).setVisibility(View.VISIBLE)
            (getChildView(Ids.violationPlace) as FontTextView).setText(violationPlace)
        } else {
            (getChildView(Ids.violationPlace) as FontTextView).setVisibility(View.GONE)
        }

        (getChildView(Ids.showPhoto) as FontTextView).setVisibility(
                if (model.showPhotosEnabled) View.VISIBLE else View.GONE
        )

        // Runs after the per-field visibility above so the skin's GONE wins. Under EXTENDED, a
        // present document number still has its label hidden; under COMPACT with a discount, only
        // the bottom discount label stays visible.
        applySkin(model.skin)

        // Expanded lets the content wrap and rotates the arrow by -180 degrees, while collapsed
        // clamps the height to contentHeight. The requestLayout afterwards is needed for the
        // changed layoutParams to take effect.
        if (model.showExpanded) {
            (getChildView(Ids.mainContent) as ConstraintLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            (getChildView(Ids.arrowExpandContent) as ImageView).setRotation(-180f)
        } else {
            (getChildView(Ids.mainContent) as ConstraintLayout).layoutParams.height = contentHeight
        }
        (getChildView(Ids.mainContent) as ConstraintLayout).requestLayout()
    }

    private fun applySkin(skin: Configuration.GibddPlateSkin) {
        // Any other skin leaves the visibility set by bindModel untouched.
        when (skin) {
            Configuration.GibddPlateSkin.EXTENDED -> {
                (getChildView(Ids.forDocumentLabel) as FontTextView).setVisibility(View.GONE)
                (getChildView(Ids.payWithDiscountBottom) as FontTextView).setVisibility(View.GONE)
            }
            Configuration.GibddPlateSkin.COMPACT -> {
                (getChildView(Ids.payWithDiscountTop) as FontTextView).setVisibility(View.GONE)
                (getChildView(Ids.description) as FontTextView).setVisibility(View.GONE)
                (getChildView(Ids.violationPlace) as FontTextView).setVisibility(View.GONE)
            }
            else -> {
            }
        }
    }

    fun setModel(model: FinesViewModel?) {
        this.model = model
        // A null model is stored but nothing is rebound, so the views keep the last bound content.
        this.model?.let { bindModel(it) }
    }

    /**
     * Created lazily on the first lookup; it maps each view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry counts as a miss, so an id that was not found is searched again on every
        // call, while found views are reused.
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }
}
