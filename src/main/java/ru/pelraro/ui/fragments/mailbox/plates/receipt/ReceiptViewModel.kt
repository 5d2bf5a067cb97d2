/*
 * Immutable data for one receipt plate: amount and account are required, and the other fields
 * default to null, false or -1.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.support.annotation.StringRes

data class ReceiptViewModel(
        val amount: String,
        val account: String,
        val period: String? = null,
        val payer: String? = null,
        val enableShowReceiptButton: Boolean = false,
        @StringRes
        val showReceiptButtonText: Int = -1,
        val showExpanded: Boolean = false) {

    companion object
}
