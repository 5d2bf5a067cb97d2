/*
 * A plate binder for the bottom plate layout. It inflates the row, gives the sheet container a
 * rounded outline and clips to that outline, hides the image when the plate has no badge, and
 * aligns content to the left by default.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Outline
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter
import ru.pelraro.utils.DisplayUtils

class BottomPlateAdapter(presenter: PlatePresenter) : PlateBinder(presenter) {

    override fun createViewHolder(parent: ViewGroup?, context: Context): BottomPlateViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.bottom_plate, parent, false)
        val viewHolder = BottomPlateViewHolder(view)
        // The container is optional; if the layout lacks it, the view keeps its default outline.
        viewHolder.itemView.findViewById<View>(R.id.sheet_container)?.let {
            it.outlineProvider = RoundedOutlineProvider
            it.clipToOutline = true
        }
        return viewHolder
    }

    override fun bindImage(imageView: ImageView, plate: PlatePresenter.PlateViewModel) {
        val badge = plate.badge
        // A null or empty badge hides the image; otherwise the parent's binding applies.
        if (badge == null || badge.isEmpty()) {
            imageView.visibility = View.GONE
        } else {
            super.bindImage(imageView, plate)
        }
    }

    override fun getDefaultGravity(context: Context) = Gravity.LEFT

    class BottomPlateViewHolder(itemView: View) : PlateViewHolder(itemView)

    private object RoundedOutlineProvider : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline?) {
            outline?.apply {
                val cornerRadius = DisplayUtils.dpToPx(12f, view.context)
                // The rectangle extends cornerRadius below the view, so after clipping only the
                // top corners look rounded; for example, if dpToPx gives 24 px and the view is 100
                // px tall, the rectangle is 124 px tall.
                setRoundRect(0, 0, view.width, view.height + cornerRadius, cornerRadius.toFloat())
            }
        }
    }

    companion object
}
