/*
 * Adds standalone view creation to PlateSheet. A subclass inflates its own PlateViewHolder, and
 * bind forwards the holder and view model to the inherited bindPlate.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ru.pelraro.ui.presentation.PlatePresenter

/**
 * Makes the view of a plate shown on its own (the bottom sheet) and fills it from the plate's
 * view model.
 */
abstract class PlateBinder(presenter: PlatePresenter) : PlateSheet(presenter) {

    /**
     * The parent is nullable, so an implementation must be able to inflate without one.
     */
    abstract fun createViewHolder(parent: ViewGroup?, context: Context): PlateViewHolder

    fun bind(context: Context, holder: PlateViewHolder, plate: PlatePresenter.PlateViewModel) {
        bindPlate(context, holder, plate)
    }

    open class PlateViewHolder(itemView: View) : PlateSheet.PlateSheetView(itemView)
}
