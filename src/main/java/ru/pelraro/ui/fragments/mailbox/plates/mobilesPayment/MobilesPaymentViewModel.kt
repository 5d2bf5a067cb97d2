/*
 * Holds the texts, the logo address and the starting expanded state that a plate is bound with.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

data class MobilesPaymentViewModel(val rechargeThreshold: String, val phoneNumber: String, val providerLogoUrl: String, val showExpanded: Boolean)
