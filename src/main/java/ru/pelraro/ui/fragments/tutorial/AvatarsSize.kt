package ru.pelraro.ui.fragments.tutorial

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import com.my.mail.R

/**
 * Types of avatars
 * @property sizeRes resource id of avatar size dimension
 * @property iconRes resource id of avatar icon drawable
 */
enum class AvatarsSize(
        @DimenRes
        private val sizeRes: Int,
        @DrawableRes
        private val iconRes: Int) {
    /**
     * Represent large avatar size
     */
    LARGE(R.dimen.mail_list_avatar_large, R.drawable.avatar_checkbox_large),

    /**
     * Represent small avatar size
     */
    SMALL(R.dimen.mail_list_avatar_small, R.drawable.avatar_checkbox_small);

    /**
     * @param context to use for getting value of size dimension of avatars
     * @return current avatar size in px
     */
    fun getSize(context: Context): Int {
        // Rounded to whole pixels, so odd dimensions give an odd size.
        return context.resources.getDimensionPixelSize(sizeRes)
    }

    /**
     * @param context to use for getting value of size dimension of avatars
     * @return current avatar size in px divided by 2
     */
    fun getRadius(context: Context): Int {
        // Integer division drops the remainder: a 41 px size gives radius 20.
        return getSize(context) / 2
    }

    /**
     * Creates new avatar icon with bounds matching the avatar size
     *
     * @param context for getting drawable
     * @return drawable of avatar icon
     */
    fun getIcon(context: Context): Drawable {
        // A fresh drawable is returned each call; bounds set here do not affect other callers.
        val drawable = context.resources.getDrawable(iconRes, null)
        // Size is rebuilt from the radius, so it is always even and may be one pixel smaller than
        // getSize, e.g. 41 px becomes 40.
        val size = getRadius(context) * 2
        drawable.setBounds(0, 0, size, size)
        return drawable
    }
}
