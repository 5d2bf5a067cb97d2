/*
 * Shows a collapsible plate with a provider logo, a balance-threshold line and a phone number, and
 * passes its two clicks to the presenter. A header click goes to presenter.onHidden, which toggles
 * the plate, and the refill button goes to presenter.onPaymentLoaded. setModel fills the views and
 * sets the starting height of mainContent, while the AbstractPlate hooks give the parent the
 * divider, arrow, content group and text views to animate.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.my.mail.R
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MobilesPaymentView")
class MobilesPaymentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AbstractPlate(context, attrs, defStyle) {
    /**
     * Each getter calls findViewById on every access, so these views can only be found after the
     * init block has inflated and added the layout.
     */
    private val headerContent: android.widget.LinearLayout get() = findViewById(R.id.headerContent)
    private val logo: android.widget.ImageView get() = findViewById(R.id.logo)
    private val amount: android.widget.TextView get() = findViewById(R.id.amount)
    private val arrowExpandContent: android.widget.ImageView get() = findViewById(R.id.arrowExpandContent)
    private val hiddenContentDivider: View get() = findViewById(R.id.hiddenContentDivider)
    private val mainContent: android.widget.LinearLayout get() = findViewById(R.id.mainContent)
    private val phoneNumberTitle: FontTextView get() = findViewById(R.id.phoneNumberTitle)
    private val phoneNumber: FontTextView get() = findViewById(R.id.phoneNumber)
    private val refillButton: android.widget.Button get() = findViewById(R.id.refillButton)
    private var model: MobilesPaymentViewModel? = null
    /**
     * Must be set before either click listener fires; the delegate assigns it right after
     * setModel.
     */
    lateinit var presenter: MobilesPaymentViewPresenter

    init {
        addView(View.inflate(context, R.layout.mailview_mobiles_payment_view, null))

        headerContent.setOnClickListener {
            presenter.onHidden()
        }

        refillButton.setOnClickListener {
            presenter.onPaymentLoaded()
        }
    }

    fun setModel(model: MobilesPaymentViewModel?) {
        this.model = model
        this.model?.let { bindModel(it) }
    }

    val textViews: Array<FontTextView>
        get() = arrayOf(phoneNumberTitle, phoneNumber)

    override fun getViewsToAnimate(): Array<View> = textViews as Array<View>

    override fun getHiddenDivider(): View {
        return hiddenContentDivider
    }

    override fun getArrowView(): View {
        return arrowExpandContent
    }

    override fun getContentView(): ViewGroup {
        return mainContent
    }

    /**
     * True only when mainContent is taller than the collapsed contentHeight; the delegate uses
     * this as its expanded state, so content whose wrapped height is no more than contentHeight
     * counts as collapsed.
     */
    fun createCollapseAnimation(): Boolean {
        return mainContent.height > contentHeight
    }

    private fun bindModel(model: MobilesPaymentViewModel) {
        Glide.with(logo)
            .load(model.providerLogoUrl)
            .into(logo)
        amount.text = context.getString(R.string.mobiles_payment_view_balance_less_than, model.rechargeThreshold)
        phoneNumber.text = model.phoneNumber
        // An expanded plate wraps its content and flips the arrow; a collapsed one is clipped to
        // contentHeight and the arrow rotation is left unchanged.
        if(model.showExpanded) {
            mainContent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            arrowExpandContent.rotation = -180f
        } else {
            mainContent.layoutParams.height = contentHeight
        }
        // Needed because only the layoutParams field changed, and that alone does not start a new
        // layout pass.
        mainContent.requestLayout()
    }
}
