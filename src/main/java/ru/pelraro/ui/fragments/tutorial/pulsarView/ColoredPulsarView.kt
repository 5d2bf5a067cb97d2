/*
 * A pulsar variant that, after the base fill, draws clearPaint in a circle centred at (radius,
 * maxRadius) with radius offsetY, which init sets to half the size.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorInt

internal class ColoredPulsarView(@ColorInt color: Int, context: Context, params: PulsarAnimation.PulsarParams)
    : PulsarAnimation(color, context, params) {

    init {
        setOffsetY((params.size / 2).toFloat())
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawCircle(radius, maxRadius, offsetY, clearPaint)
    }
}
