/*
 * Creates a new PublisherAdLoader on every createBanner call.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context

object BannerFactory {

    @JvmStatic
    fun createBanner(context: Context): PublisherAdLoader {
        return PublisherAdLoader()
    }
}
