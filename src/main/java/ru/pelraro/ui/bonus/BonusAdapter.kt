/*
 * Shows a list of Bonus items as cards in a RecyclerView. Glide loads each card's cover photo and
 * company logo, and the expiry date and discount are filled into string templates. setData
 * replaces the whole backing list and rebinds everything. A click on a card is resolved to the
 * holder's current adapter position and passed, with the item at that position, to the optional
 * listener. Each view holder looks up its child views once and sets its selectable ripple drawable
 * when it is created.
 */
package ru.pelraro.ui.bonus

import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.my.mail.R
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.fragments.view.RoundedImageView
import ru.pelraro.utils.DeviceRotationUtils
import java.text.SimpleDateFormat
import java.util.Locale

internal class BonusAdapter @JvmOverloads constructor(
    private val listener: OnBonusClickListener? = null
) : RecyclerView.Adapter<BonusAdapter.BonusViewHolder>() {
    private val items = arrayListOf<Bonus>()
    /**
     * Day, abbreviated month name and four-digit year; the month name follows the default locale
     * captured when the adapter is constructed.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BonusViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bonus_list_item, parent, false)
        val holder = BonusViewHolder(view)
        view.setOnClickListener {
            // The position is read at click time rather than captured at bind time, so it stays
            // correct after items shift. NO_POSITION, seen while an item is being removed or laid
            // out, makes the click a no-op.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onBonusClick(items[adapterPosition], adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BonusViewHolder, position: Int) {
        val bonus = items[position]
        with(holder) {
            // The stub drawable request acts as the thumbnail, so it shows until the remote image
            // arrives. Both requests use fit-center so the stub and the real cover scale alike.
            Glide.with(holder.itemView)
                .load(bonus.coverPhoto)
                .apply(RequestOptions.fitCenterTransform())
                .thumbnail(Glide.with(holder.itemView).load(R.drawable.bonus_cover_photo_stub).apply(RequestOptions.fitCenterTransform()))
                .into(holder.coverPhoto)
            Glide.with(holder.itemView)
                .load(bonus.company.avatarUrl)
                .thumbnail(Glide.with(holder.itemView).load(R.drawable.bonus_avatar_stub))
                .into(holder.companyLogo)
            companyName.text = bonus.company.name
            // The formatted date is inserted into a localized template.
            expiryDate.text =
                holder.itemView.context.getString(R.string.bonus_offline_date_to_template, dateFormat.format(bonus.expirationDate))
            discountLabel.text = holder.itemView.context.getString(R.string.bonus_offline_discount_label_text, bonus.discount)
        }
    }

    override fun getItemCount() = items.count()

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * have no effect until setData is called again. An empty list gives zero rows.
     */
    fun setData(data: List<Bonus>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    internal class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverPhoto: ImageView = itemView.findViewById(R.id.cover_photo)
        val companyLogo: RoundedImageView = itemView.findViewById(R.id.company_logo)
        val companyName: TextView = itemView.findViewById(R.id.company_name)
        val expiryDate: TextView = itemView.findViewById(R.id.expiry_date)
        val discountLabel: TextView = itemView.findViewById(R.id.discount_label)

        init {
            companyLogo.applyCornerRadius()
            applyRippleBackground()
        }

        /**
         * Resolves the theme's selectableItemBackground to a resource id. When foreground is
         * supported, the ripple is drawn over the card's content; otherwise it replaces the
         * container's background.
         */
        private fun applyRippleBackground() {
            val value = TypedValue()
            itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)

            val container = itemView.findViewById<ViewGroup>(R.id.container)
            if (DeviceRotationUtils.supportsViewForeground()) {
                container.foreground = itemView.context.getDrawable(value.resourceId)
            } else {
                container.setBackgroundResource(value.resourceId)
            }
        }
    }

    /**
     * Receives the clicked item together with its adapter position at the moment of the click.
     */
    interface OnBonusClickListener {
        fun onBonusClick(item: Bonus, position: Int)
    }
}
