/*
 * Exposes the views that a plate binder fills. root and subtitle are nullable, so a layout may
 * omit them and binders must check before using them.
 */
package ru.pelraro.ui.fragments.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * The views of a plate: the whole-plate action target, two buttons, a picture and two texts.
 */
interface PlateLayout {
    val root: View?

    val primaryButton: Button

    val secondaryButton: Button

    val image: ImageView

    val title: TextView

    val subtitle: TextView?
}
