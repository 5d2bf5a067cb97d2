/*
 * Holds the metadata of one bill as an immutable value. Required identity and URL fields are
 * non-null strings, optional details are nullable strings, and photos is a list of strings.
 * Because it is a data class implementing java.io.Serializable, every property, private ones
 * included, takes part in the generated equals, hashCode, toString and copy, and in Java
 * serialization.
 */
package ru.pelraro.logic.content

import java.io.Serializable

/**
 * Amounts, totals, dates and thresholds are kept as raw strings, so any parsing or formatting is
 * up to whoever reads them.
 */
data class MetaMailRuBill(val skin: String,
                          val show: Boolean,
                          val merchantId: String,
                          val paymentURL: String,
                          val detailedURL: String,
                          val amount: String?,
                          val receiver: String?,
                          private val currency: String?,
                          val description: String?,
                          private val address: String?,
                          private val remains: String?,
                          private val total: String?,
                          val phone: String?,
                          val period: String?,
                          val payer: String?,
                          private val previewImage: String?,
                          val linkReceipt: String?,
                          val attachId: String?,
                          val providerLogo: String?,
                          val rechargeThreshold: String?,
                          val amountWithDiscount: String?,
                          val articleKoapDescription: String?,
                          val violationPlace: String?,
                          val documentNumber: String?,
                          val dateDeadlineDiscount: String?,
                          val photos: List<String>) : Serializable {

    /**
     * The empty companion object lets extension functions be declared on MetaMailRuBill.Companion
     * and called through the class name.
     */
    companion object
}
