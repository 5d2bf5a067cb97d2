/*
 * Draws a date as one replacement span, with the prefix in the given color and the time in a tint
 * color from resources. Layout reserves the width of the first DateText. Drawing then picks the
 * first variant that fits the canvas, so shorter variants serve narrow canvases.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.style.ReplacementSpan

import com.my.mail.R

import kotlin.math.roundToInt

class DateTextSpan(private val context: Context, private val dateTexts: Sequence<DateText>, private val color: Int) : ReplacementSpan() {

    /**
     * Copies the paint's font metrics so the span keeps the line height of the surrounding text.
     * An empty sequence makes first() throw.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            fm.copyFrom(paint.fontMetricsInt)
        }
        return dateTexts.first().measureWidth(paint)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Take the first variant that fits into the canvas width, falling back to the last one
        val dateText = dateTexts.firstOrNull { it.measureWidth(paint) <= canvas.width } ?: dateTexts.last()
        paint.color = color
        canvas.drawText(dateText.prefix, x, y.toFloat(), paint)
        paint.color = resolveColor(R.color.action_contrast_tint)
        // The time starts where the prefix ends, measured with the same paint; the color change
        // does not alter text width.
        canvas.drawText(dateText.time, x + paint.measureText(dateText.prefix), y.toFloat(), paint)
    }

    private fun resolveColor(colorId: Int) =
            ContextCompat.getColor(context, colorId)

    private fun Paint.FontMetricsInt.copyFrom(source: Paint.FontMetricsInt) {
        leading = source.leading
        top = source.top
        bottom = source.bottom
        ascent = source.ascent
        descent = source.descent
    }

    data class DateText(val prefix: String, val time: String) {
        fun measureWidth(paint: Paint) = paint.measureText(prefix + time).roundToInt()

        override fun toString() = "ShowRes(prefix=$prefix, time=$time)"
    }

}
