/*
 * Shows an abandoned-cart plate with a one-line description and amount, plus an expandable area
 * holding the full description, the amount, a note and an order link. The layout is inflated in
 * init and clicks are forwarded to the presenter. setContent binds a view model whose showExpanded
 * flag sets the starting height and arrow angle, and AbstractPlate animates later toggles.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.my.mail.R


import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.uikit.view.FontTextView

class AbandonedCartView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
  : AbstractPlate(context, attrs, defStyleAttr) {
  /**
   * Each of these getters looks the view up again on every access.
   */
  private val expandContentArea: android.widget.LinearLayout get() = findViewById(R.id.expandContentArea)
  private val descriptionWithAmount: TextView get() = findViewById(R.id.descriptionWithAmount)
  private val bought: TextView get() = findViewById(R.id.bought)
  private val arrowExpandContent: android.widget.ImageView get() = findViewById(R.id.arrowExpandContent)
  private val hiddenContentDivider: View get() = findViewById(R.id.hiddenContentDivider)
  private val mainContent: android.widget.LinearLayout get() = findViewById(R.id.mainContent)
  private val descriptionHidden: FontTextView get() = findViewById(R.id.descriptionHidden)
  private val amountHidden: FontTextView get() = findViewById(R.id.amountHidden)
  private val hiddenContentNote: FontTextView get() = findViewById(R.id.hiddenContentNote)
  private val showOrder: FontTextView get() = findViewById(R.id.showOrder)
  private val findOutMore: android.widget.TextView get() = findViewById(R.id.findOutMore)
  private val buyButton: android.widget.Button get() = findViewById(R.id.buyButton)
  private var content: AbandonedCartViewModel? = null
  /**
   * Must be assigned before the user taps any wired view, because every click listener calls it.
   */
  lateinit var presenter: AbandonedCartViewPresenter

  init {
    addView(View.inflate(context, R.layout.mailview_abandoned_cart_view, null))
    val icon = bought
    // Tints the left compound drawable of the bought label with the success colour.
    icon.compoundDrawables[0].colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)

    expandContentArea.setOnClickListener { presenter.onHidden() }

    buyButton.setOnClickListener { presenter.onAbandonedCartShown() }
    showOrder.setOnClickListener { presenter.onAbandonedCartHidden() }
    findOutMore.setOnClickListener { presenter.showEmptyState() }
  }

  /**
   * A null model is stored but leaves the views as they were.
   */
  fun setContent(content: AbandonedCartViewModel?) {
    this.content = content
    this@AbandonedCartView.content?.let { bindContent(it) }
  }

  /**
   * True while the content is taller than the collapsed height, including partway through an
   * animation.
   */
  fun isContentExpanded() = mainContent.height > contentHeight

  override fun getContentView(): ViewGroup = mainContent
  override fun getArrowView(): View = arrowExpandContent
  override fun getHiddenDivider(): View = hiddenContentDivider
  override fun getViewsToAnimate(): Array<View> = getTextViews() as Array<View>
  fun getTextViews(): Array<FontTextView> = arrayOf(
      descriptionHidden,
      amountHidden,
      showOrder,
      hiddenContentNote)

  private fun bindContent(content: AbandonedCartViewModel) {
    val template = context.getString(R.string.abandoned_cart_view_description_with_amount_template)
    val descriptionWithPrice = template.format(content.description, content.amount)
    descriptionWithAmount.text = descriptionWithPrice
    descriptionWithAmount.addOnLayoutChangeListener(object : OnLayoutChangeListener {
      // Starts as the description plus an ellipsis; each pass removes the character just before
      // the ellipsis.
      private val descriptionBuilder: StringBuilder = StringBuilder(content.description).append('\u2026')

      // Shortens the description until the whole text fits without ellipsis
      override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Runs after layout, when the TextView's Layout exists. For example, 'Red shoes…' becomes
        // 'Red shoe…', then 'Red sho…', until the last line is no longer ellipsized or only the
        // ellipsis remains.
        while (descriptionWithAmount.isEllipsized() && descriptionBuilder.length > 1) {
          descriptionBuilder.deleteCharAt(descriptionBuilder.length - 2)
          descriptionWithAmount.text = template.format(descriptionBuilder.toString(), content.amount)
        }
      }

      private fun TextView.isEllipsized(): Boolean {
        val textLayout: Layout? = layout
        return textLayout != null && textLayout.lineCount > 0 && textLayout.getEllipsisCount(textLayout.lineCount - 1) > 0
      }
    })

    descriptionHidden.text = content.description
    // ellipsize() cuts the amount to ten characters before it goes into the template.
    amountHidden.text = context.getString(R.string.abandoned_cart_view_amount).format(ellipsize(content.amount))

    // The arrow is preset to -180° so that a later collapse, which turns it by +180°, brings it
    // back to 0°.
    if (content.showExpanded) {
      mainContent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
      arrowExpandContent.rotation = -180f
    } else {
      mainContent.layoutParams.height = contentHeight
    }
    mainContent.requestLayout()
  }

  /**
   * Both shorter constructors chain to the three-argument one with no attributes and style 0.
   */
  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
