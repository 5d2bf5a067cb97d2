/*
 * Base for plate presenters that holds the bill metadata and a state bundle. handleAction accepts
 * a bill only when its skin equals the title, show is set and both URLs are non-blank.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.os.Bundle

import ru.pelraro.logic.content.MetaMailRuBill

abstract class BasePlatePresenter : PlateView {
  protected var meta: MetaMailRuBill? = null
  protected val arguments = Bundle()

  override fun handleAction(meta: MetaMailRuBill): Boolean {
    return meta
        .takeIf { it.skin == title }
        ?.takeIf { it.show }
        ?.takeIf {
          !it.paymentURL.isNullOrBlank()
              && !it.detailedURL.isNullOrBlank()
        } != null
  }
}
