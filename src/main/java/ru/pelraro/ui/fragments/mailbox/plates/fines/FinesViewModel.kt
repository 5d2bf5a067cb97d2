/*
 * Holds the display-ready values the presenter builds from one bill for a FinesView, plus the skin
 * and whether the plate opens expanded.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import ru.pelraro.config.Configuration

data class FinesViewModel(
		val withDiscount: Boolean,
		val amount: String,
		val amountWithDiscount: String?,
		val documentNumber: String?,
		val description: String?,
		val violationPlace: String?,
		val discountDeadline: String?,
		val showPhotosEnabled: Boolean,
		val skin: Configuration.GibddPlateSkin,
		val showExpanded: Boolean
) {
	companion object {}
}
