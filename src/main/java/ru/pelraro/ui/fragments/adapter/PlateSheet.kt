/*
 * Fills the views of a PlateLayout from a PlateViewModel. bindPlate maps each part of the model
 * onto a view. Buttons are styled and given clicks that call back into the presenter, or hidden
 * when their model is null. Texts are rendered as HTML with optional color, size and alignment,
 * and the image comes from a badge URL or a background drawable. Each bind resets what an earlier
 * plate left on a recycled view by clearing the image and listeners and setting visibility every
 * time. Subclasses may change image binding and default text gravity.
 */
package ru.pelraro.ui.fragments.adapter

import android.accounts.Account
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.auth.Authenticator
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.presentation.PlatePresenter
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel.Alignment
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel.ButtonModel
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel.TextModel
import ru.pelraro.util.AccountTokens
import ru.pelraro.utils.Locator
import ru.pelraro.utils.UriMerger

abstract class PlateSheet(private val presenter: PlatePresenter) {

    /**
     * Binds the plate's content to the holder's views
     */
    fun bindPlate(context: Context, plateHolder: PlateLayout, plate: PlateViewModel) {
        // The plate's title is not displayed; it is stored as a tag on the primary button under
        // plate_type_tag_key.
        setPlateType(plate.title, plateHolder.primaryButton)
        bindButton(context, plate.primaryButton, plateHolder.primaryButton)
        bindButton(context, plate.secondaryButton, plateHolder.secondaryButton)
        // The tertiary action is bound to root, which PlateSheetView takes from the close_button
        // view, so a missing tertiary model hides that view.
        bindAction(plate.tertiaryButton, plateHolder.root)
        bindText(plateHolder.title, plate.popupText)
        bindText(plateHolder.subtitle, plate.headerText)
        bindImage(plateHolder.image, plate)
    }

    private fun setPlateType(type: String, button: Button) {
        button.setTag(R.id.plate_type_tag_key, type)
    }

    /**
     * A non-empty badge URL wins over the background drawable; with neither, the image view is
     * left empty.
     */
    open fun bindImage(image: ImageView, plate: PlateViewModel) {
        // Cleared first so a recycled view never keeps the previous plate's picture, either while
        // the badge loads or when the plate has no image.
        image.setImageDrawable(null)
        if (!plate.badge.isNullOrEmpty()) {
            loadImage(image, plate.badge)
        } else {
            plate.background?.let {
                image.setImageDrawable(it)
            }
        }
    }

    private fun loadImage(view: ImageView, url: String?) {
        val appContext = view.context.applicationContext
        val manager = CommonDataManager.from(appContext)
        val account = manager.currentLogin
        // Without a current login nothing is loaded and the view stays empty.
        account?.let {
            val imageUrl = PlateImageLoader(appContext).buildUrl(it, url)
            Locator.locate(appContext, ImageLoaderRepository::class.java)
                    .getLoader(it)
                    .cacheImage(imageUrl, BaseBitmapDownloadedCallback(view),
                            view.width, view.height, appContext)
        }
    }


    /**
     * The let block ends in styleButton, which returns Unit and is never null, so hideView runs
     * only when the model is null.
     */
    private fun bindButton(context: Context, model: ButtonModel?, button: Button) = model?.let {
        bindClick(it, button)
        styleButton(context, button, it)
    } ?: hideView(button)

    private fun bindAction(model: ButtonModel?, view: View?) = model?.let {
        bindClick(it, view)
    } ?: hideView(view)

    private fun bindClick(model: ButtonModel, view: View?) {
        view?.visibility = View.VISIBLE
        view?.setOnClickListener { model.listener.onClick(presenter) }
    }

    /**
     * Clearing the listener keeps a hidden, recycled view from firing the action of a plate bound
     * to it earlier.
     */
    private fun hideView(view: View?) {
        view?.setOnClickListener(null)
        view?.visibility = View.GONE
    }

    private fun styleButton(context: Context, button: Button, model: ButtonModel) {
        button.text = model.label
        model.textColor?.let { button.setTextColor(it) }
        val drawable = context.resources.getDrawable(R.drawable.custom_plate_button_bg)
        // Drawables loaded from one resource share state, so mutate keeps the color set below from
        // changing other buttons that use the same background.
        drawable.mutate()
        if (drawable is ShapeDrawable) {
            // A ShapeDrawable always gets a color, either the model's or contrast_primary; a
            // GradientDrawable keeps its own color unless the model gives one.
            model.backgroundColor?.let { drawable.paint.color = it }
                ?: run { drawable.paint.color = ContextCompat.getColor(context, R.color.contrast_primary) }
        } else if (drawable is GradientDrawable) {
            model.backgroundColor?.let {
                drawable.setColor(it)
            }
        }
        // The selectable border layer is drawn over the colored background.
        button.background = LayerDrawable(arrayOf(
                drawable,
                context.resources.getDrawable(R.drawable.selectable_item_bg_border, context.theme)
        ))
    }

    /**
     * Used for texts whose model has no alignment; subclasses may override it.
     */
    open fun getDefaultGravity(context: Context): Int = Gravity.CENTER

    private fun bindText(view: TextView?, model: TextModel?) {
        if (model == null) {
            // A text the plate lacks (a plate of a type has no title) hides its view.
            hideView(view)
        } else if (view != null) {
            // Reached only when both a model and a view exist; a model without a view changes
            // nothing.
            view.visibility = View.VISIBLE
            val text = model.text
            if (!text.isNullOrEmpty()) {
                // From API 24 the compact HTML mode is used; older releases fall back to the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    view.text = Html.fromHtml(text)
                }
            } else {
                // An empty or null text shows the hint instead.
                view.setText(model.hint)
            }

            model.textColor?.let {
                view.setTextColor(it)
            }
            model.textSize?.let {
                // The textSize property sets the size in sp, so a model size of 14 gives 14sp
                // text.
                view.textSize = it.toFloat()
            }
            val alignment = model.alignment
            val defaultGravity = getDefaultGravity(view.context)
            // A model alignment sets only the horizontal axis (CENTER maps to CENTER_HORIZONTAL),
            // while the getDefaultGravity default, Gravity.CENTER, also centers vertically.
            view.gravity = alignment
                    ?.let { toGravity(it) }
                    ?: defaultGravity
        }
    }

    private fun toGravity(alignment: Alignment): Int {
        return when (alignment) {
            Alignment.LEFT -> Gravity.LEFT
            Alignment.CENTER -> Gravity.CENTER_HORIZONTAL
            Alignment.RIGHT -> Gravity.RIGHT
        }
    }


    /**
     * root and subtitle may be absent from the layout and stay nullable. The other four views are
     * asserted with !!, so a layout without them throws when the holder is built.
     */
    open class PlateSheetView(val itemView: View) :
            PlateLayout {

        override val root: View? = itemView.findViewById(R.id.close_button)
        override val primaryButton: Button = itemView.findViewById<Button>(R.id.enable_button)!!
        override val secondaryButton: Button = itemView.findViewById<Button>(R.id.cancel_btn)!!
        override val image: ImageView = itemView.findViewById<ImageView>(R.id.plate_image)!!
        override val title: TextView = itemView.findViewById<TextView>(R.id.plate_text)!!
        override val subtitle: TextView? = itemView.findViewById(R.id.plate_title)

    }

    private class PlateImageLoader(private val context: Context) {
        // Urls recognised by AccountTokens get the account's token and e-mail appended
        fun buildUrl(account: String, url: String?): String? {
            var result = url
            Uri.Builder().also {
                if (hasAccount(url)) {
                    it.appendQueryParameter("token", getToken(account))
                    it.appendQueryParameter("email", account)
                    result = UriMerger.merge(Uri.parse(result), it.build()).toString()
                }
            }
            return result
        }

        fun getToken(account: String): String {
            // Binding runs on the main thread, so only a token already held is used.
            return Authenticator.getAccountManager(context).peekAuthToken(
                    Account(account, "com.my.mail"),
                    "ru.pelraro.mpop.token") ?: ""
        }

        fun hasAccount(url: String?): Boolean {
            // A URL counts as needing the account whenever AccountTokens assigns it any type.
            return AccountTokens(context).getUrlType(url) != null
        }
    }

}
