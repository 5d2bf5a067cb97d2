/*
 * Holds the amount, description and initial expanded state for the abandoned-cart view.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

data class AbandonedCartViewModel(
        val amount: String,
        val description: String,
        val showExpanded: Boolean)
