/*
 * Drives the abandoned-cart plate. onShown reads the bill metadata from the data source, checks it
 * and passes a view model to the view, while the click handlers toggle expansion or open the
 * payment, detail or cart links. The expanded flag lives in the arguments bundle: onSaveState and
 * onRestoreState write it and onShown reads it, so a restore must happen before onShown for the
 * flag to take effect.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import android.text.TextUtils

import com.my.mail.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView

class AbandonedCartViewPresenterImpl(private val view: AbandonedCartViewPresenter.AbandonedCartPresenter, private val infoProvider: PlateView.PlateDataSource, val context: Context)
  : BasePlatePresenter(), AbandonedCartViewPresenter {

  /**
   * Falls back to "unknown" when no metadata has been loaded yet.
   */
  @get:Keep
  private val merchantId: String
    get() = meta?.merchantId ?: "unknown"

  @get:Keep
  private val messageId: String
    get() = infoProvider.plateTitle

  @get:Keep
  private val account: String
    get() {
      val activeMailbox = CommonDataManager.from(context).mailboxContext
      return activeMailbox.profile.login
    }

  /**
   * Adds to the base check: amount, description and linkReceipt must also be non-blank.
   */
  override fun handleAction(meta: MetaMailRuBill): Boolean {
    return super.handleAction(meta) && meta
        .takeIf { meta.amount?.isNotBlank() ?: false }
        ?.takeIf { meta.description?.isNotBlank() ?: false }
        ?.takeIf { !meta.linkReceipt.isNullOrBlank() } != null
  }

  override fun onShown() {
    this@AbandonedCartViewPresenterImpl.meta = infoProvider.plateData
    this@AbandonedCartViewPresenterImpl.meta?.takeIf { handleAction(it) }?.let {
      // The `?: return` leaves onShown without attaching anything if amount or description is
      // null.
      val content = AbandonedCartViewModel(
          amount = it.amount ?: return,
          description = it.description ?: return,
          showExpanded = arguments.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
      this@AbandonedCartViewPresenterImpl.trackShown(content)
    }
  }

  @Analytics
  private fun trackShown(content: AbandonedCartViewModel) {
    view.attachView(content)
  }

  override fun onHidden() {
    // Toggles the plate: an expanded plate collapses, and any other plate expands.
    if (view.isExpanded()) {
      trackCollapsed()
    } else {
      trackExpanded()
    }
  }

  @Analytics
  private fun trackExpanded() {
    view.expand()
  }

  @Analytics
  private fun trackCollapsed() {
    view.collapse()
  }

  @Analytics
  override fun onAbandonedCartShown() {
    meta?.let {
      openUrl(it.paymentURL)
    }
  }

  @Analytics
  override fun onAbandonedCartHidden() {
    meta?.linkReceipt?.let {
      view.openCart(it)
    }
  }

  @Analytics
  override fun showEmptyState() {
    meta?.let {
      openUrl(it.detailedURL)
    }
  }

  override fun onSaveState(out: Bundle) {
    // Only a visible view reports its state; otherwise the last stored value, or false, is saved.
    if (view.isVisible()) {
      arguments.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, view.isExpanded())
    }

    out.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, arguments.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
  }

  override fun onRestoreState(state: Bundle) {
    arguments.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, state.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
  }

  override fun getTitle(): String = PayFromLetterPlate.ABANDONED_CART_VIEW.configName

  private fun openUrl(url: String) {
    val query = context.getString(R.string.pay_for_receipt_testing_get_parameter)
    // A non-empty resource string is appended after '&', so pay?id=5 with test=1 gives
    // pay?id=5&test=1.
    val fullUrl = if (TextUtils.isEmpty(query)) url else url + '&'.toString() + query
    // Passed as an empty string when there is no receipt link.
    val receiptUrl = meta?.linkReceipt ?: ""
    view.openCartItem(fullUrl, receiptUrl)
  }

  companion object {
    private const val EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED = "extra_is_abandoned_cart_view_content_expanded"
  }
}
