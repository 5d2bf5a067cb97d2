/*
 * Draws one pulse: a filled circle whose radius grows from zero to half the diameter while its
 * alpha fades in and out. Three ValueAnimators form a loop. The expansion's start hook starts the
 * fade-in, the fade-in's end starts the fade-out, and the fade-out's end restarts the expansion
 * after one second; each hand-off happens only while isActive. Changes are reported through
 * listener so the host view can redraw.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorInt
import android.view.animation.AccelerateDecelerateInterpolator
import com.my.mail.R
import ru.pelraro.ui.fragments.tutorial.createOnEndListener
import ru.pelraro.ui.fragments.tutorial.createOnStartListener

internal open class PulsarAnimation(@ColorInt private val color : Int, private val context: Context
                                    , params: PulsarParams) : PulsarBaseView() {

    private val borderWidth = context.resources.getDimensionPixelSize(R.dimen.pulsar_view_border)
    /**
     * The border is added on both sides. Size 40 with a 2 px border gives a diameter of 44, and
     * init then sets radius, maxRadius and offsetX to 22.
     */
    private val diameter = (params.size + borderWidth * 2).toFloat()

    private var fadeInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    private var expandAnimator: ValueAnimator? = null

    private var firstDelay : Long

    final override fun getCurrentRadius(): Float = diameter

    init {
        val radius = (params.size / 2).toFloat()
        setRadius(radius + borderWidth)
        setMaxRadius(radius + borderWidth)
        setOffsetX(diameter / 2)
        setOffsetY(0F)
        fillPaint.color = color
        fillPaint.alpha = 0
        firstDelay = params.firstDelay
    }

    override fun draw(canvas: Canvas) {
        // The centre stays fixed at (radius, maxRadius), for example (22,22), and progress is the
        // animated circle radius.
        canvas.drawCircle(radius, maxRadius, progress, fillPaint)
    }

    override fun createAnimators(): List<ValueAnimator> {
        // The fade animators are created first so that fadeInAnimator is set before the expansion
        // starts. The expansion is already running when the list is returned.
        return listOf(createFadeAnimations(), listOf(startExpandAnimation()))
                .flatten()
    }

    private fun startExpandAnimation(): ValueAnimator {
        expandAnimator = ValueAnimator.ofFloat(offsetY, offsetX).apply {
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                if (!isActive) {
                    return@addUpdateListener
                }
                val radius = it.animatedValue as Float
                progress = radius
                listener?.onStateChanged()
            }
            createOnStartListener {
                fadeInAnimator?.start()
            }
            // The first cycle waits firstDelay plus one second, which offsets the second pulsar of
            // a pair. Later cycles wait only the one second set on restart.
            startDelay = firstDelay + 1000

            start()
        }
        return expandAnimator!!
    }

    private fun createFadeAnimations(): List<ValueAnimator> {
        fadeInAnimator = ValueAnimator.ofInt(0, 100).apply {
            // The 350 ms fade-in plus the 650 ms fade-out equal the 1000 ms expansion. Alpha peaks
            // at 100 on Paint's 0–255 scale, so the circle never becomes fully opaque.
            duration = 350
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Int
                fillPaint.alpha = alpha
            }
            createOnEndListener {
                if (isActive) {
                    fadeOutAnimator?.start()
                }
            }
        }
        fadeOutAnimator = ValueAnimator.ofInt(100, 0).apply {
            duration = 650
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Int
                fillPaint.alpha = alpha
                listener?.onStateChanged()
            }
            createOnEndListener {
                if (isActive) {
                    expandAnimator?.apply {
                        startDelay = 1000
                        start()
                    }
                }
            }
        }
        return listOf(fadeInAnimator, fadeOutAnimator).filterNotNull()
    }

    data class PulsarParams(val size: Int, val firstDelay: Long)
    {
        override fun toString(): String {
            return "Param(size=$size, firstDelay=$firstDelay)"
        }
    }

    companion object
}
