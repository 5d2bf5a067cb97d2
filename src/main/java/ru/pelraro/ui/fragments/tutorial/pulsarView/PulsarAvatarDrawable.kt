/*
 * Draws an avatar icon that pulses: it scales up from nothing, fades in to alpha 230, fades out,
 * and repeats while the view is active. The init block sizes the pulse from the avatar parameters,
 * and draw reads the progress and alpha kept by the base view on each frame. Three stored
 * animators chain through their start and end listeners, so once the scale animator is started the
 * fade-in and fade-out follow on their own.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.tutorial.createOnEndListener
import ru.pelraro.ui.fragments.tutorial.createOnStartListener

class PulsarAvatarDrawable(private val context: Context,
                           params: AvatarParams) : PulsarBaseView() {

    private val size: Float
    private var icon: Drawable? = null
    private var scaleAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null

    init {
        size = params.avatarsSize.getSize(context).toFloat()
        val radius = (params.avatarsSize.getSize(context) / 2).toFloat()
        setMaxRadius(radius)
        setRadius(radius)
        // getCurrentRadius returns the full size, so for a size of 48 the radius is 24 and this
        // offset is 48 / 2 = 24 as well.
        setOffsetX(getCurrentRadius() / 2)
        setOffsetY(radius)
        icon = params.avatarsSize.getIcon(context)
    }

    override fun getCurrentRadius(): Float {
        return size
    }

    override fun draw(canvas: Canvas) {
        val icon = this.icon ?: return
        val scaleX = getProgress()
        val scaleY = getProgress()
        // Both pivot values were set to half the size in init, so the icon scales about the point
        // half its size in from the left and top.
        val px = radius
        val py = maxRadius
        // Restoring the saved count in the finally block keeps the scale from leaking into later
        // drawing, even if the icon's draw throws.
        val saveCount = canvas.save()
        canvas.scale(scaleX, scaleY, px, py)
        try {
            icon.setAlpha(getAlpha())
            icon.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun createAnimators(): List<ValueAnimator> {
        return emptyList()
    }

    override fun setActive(active: Boolean) {
        // The icon stays invisible until the next draw sets its alpha from getAlpha.
        icon?.alpha = 0
        super.setActive(active)
    }

    // Scale-in starts the fade-in, its end starts the fade-out
    private fun startScaleAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 700
            addUpdateListener {
                progress = it.animatedValue as Float
                listener?.onStateChanged()
            }
            createOnStartListener {
                alphaAnimator?.start()
            }
            createOnEndListener {
                fadeOutAnimator?.start()
            }
            startDelay = 500
            // Stored so the fade-out's end listener can restart it; each cycle then takes 500 ms
            // delay, 700 ms scale and 400 ms fade-out, about 1600 ms.
            scaleAnimator = this
            start()
        }
    }

    private fun startAlphaAnimators(): List<ValueAnimator> {
        // This update does not call onStateChanged itself; it starts together with the scale
        // animator, whose updates do.
        val alphaAnimator = ValueAnimator.ofInt(0, 230).apply {
            duration = 700
            addUpdateListener {
                alpha = it.animatedValue as Int
                fillPaint.alpha = alpha
            }
        }
        this.alphaAnimator = alphaAnimator
        val fadeOutAnimator = ValueAnimator.ofInt(230, 0).apply {
            this.duration = 400
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Int
                fillPaint.alpha = alpha
                listener?.onStateChanged()
            }
            // Restarts the cycle while the view is still active
            createOnEndListener {
                if (isActive()) {
                    scaleAnimator?.start()
                }
            }
        }
        this.fadeOutAnimator = fadeOutAnimator
        // Both animators are only stored in fields and are not returned to the caller.
        return emptyList()
    }

    companion object {

    }
}
