package ru.pelraro.logic.content

import java.io.Serializable

/**
 * Payment data the server attaches to a letter (a bill, fine, receipt or mobile top-up), shown
 * on the letter's plate. The skin names the plate that shows it.
 */
data class MailRuBill(
        val skin: String,
        val show: Boolean,
        val merchantId: String,
        val paymentURL: String?,
        val detailedURL: String?,
        val amount: String?,
        val receiver: String?,
        val currency: String?,
        val description: String?,
        val address: String?,
        val remainAmount: String?,
        val totalCharged: String?,
        val phone: String?,
        val period: String?,
        val payer: String?,
        val previewImage: String?,
        val linkReceipt: String?,
        val attachId: String?,
        val providerLogo: String?,
        val rechargeThreshold: String?,
        val amountWithDiscount: String?,
        val articleKoapDescription: String?,
        val violationPlace: String?,
        val documentNumber: String?,
        val dateDeadlineDiscount: String?,
        val photos: List<String>
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
