/*
 * Inflates the plate layout into a RecyclerView holder whose PlateLayout views come from a
 * PlateSheetView. Because the factory is itself a PlateSheet, it can also bind plates onto the
 * holders it creates.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter

class PlateViewHolderFactory(presenter: PlatePresenter) : PlateSheet(presenter) {
    fun createHolder(group: ViewGroup?, context: Context): PlateViewHolder {
        // group must be non-null. The view is inflated with attachToRoot false because the
        // RecyclerView attaches holder views itself.
        val view = LayoutInflater.from(group!!.context).inflate(R.layout.plate, group, false)
        val plateHolder = PlateSheetView(view)
        return PlateViewHolder(view, plateHolder)
    }

    class PlateViewHolder(itemView: View, private val plateHolder: PlateLayout) :
            RecyclerView.ViewHolder(itemView), PlateLayout by plateHolder, ItemActionListener {
        private var position: Int = 0
        private var index: Int = 0

        override fun bindPosition(position: Int) {
            this.position = position
        }

        override fun onBound(index: Int) {
            this.index = index
        }

    }
}
