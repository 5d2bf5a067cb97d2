/*
 * Animates a plate between a fixed collapsed height and the natural height of its content.
 * Subclasses supply the content, arrow, divider and fading views. expand() and collapse() each
 * build a height animation, and animateContent() runs it alongside the divider change, a
 * fade-and-slide of those views and a 180° arrow turn, all over 200 ms.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.content.Context
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout

import com.my.mail.R

abstract class AbstractPlate(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
  : FrameLayout(context, attrs, defStyleAttr) {
  private val interpolator = FastOutSlowInInterpolator()
  protected val contentHeight: Int = context.resources.getDimensionPixelSize(R.dimen.mail_view_plate_main_content_height)
  /**
   * Set while a height animation runs and cleared only by its end callback, so expand or collapse
   * calls made in between are ignored.
   */
  private var animating = false

  fun expand() {
    animateContent(createExpandAnimation(), View.VISIBLE, 0f, -180f)
  }

  fun collapse() {
    val animation = createCollapseAnimation()
    // While they fade out on collapse, the hidden views slide up by this offset.
    val horizontalTranslationValue = -context.resources.getDimension(R.dimen.mail_view_plate_animation_offset_for_content)
    animateContent(animation, View.GONE, horizontalTranslationValue, 180f)
  }

  private fun animateContent(animation: Animation, hiddenDividerVisibility: Int, itemAnimationTranslationY: Float, arrowRotationValue: Float) {
    if (animating) {
      return
    }
    animating = true
    animation.duration = 200
    animation.interpolator = interpolator
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {}

      override fun onAnimationStart(animation: Animation?) {}

      override fun onAnimationEnd(animation: Animation?) {
        animating = false
      }
    })

    getHiddenDivider().visibility = hiddenDividerVisibility
    animateHiddenViews(itemAnimationTranslationY)
    // The arrow turns relative to its current angle, so expand and collapse must alternate for it
    // to return to where it started.
    getArrowView().animate().rotationBy(arrowRotationValue).setInterpolator(interpolator).duration = 200
    startAnimation(animation)
  }

  /**
   * Measures the content at its current width with an almost unbounded height to learn its natural
   * height, then grows from the current height to that value. For example, going from 100 to 300
   * px gives 200 px at half time. At the end the height becomes WRAP_CONTENT, so later content
   * changes are not clipped.
   */
  private fun createExpandAnimation(): Animation {
    // (1 shl 30) - 1 is the largest size a MeasureSpec can hold
    getContentView().measure(MeasureSpec.makeMeasureSpec(getContentView().width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec((1 shl 30) - 1, MeasureSpec.AT_MOST))

    val startHeight = getContentView().height
    val endHeight = getContentView().measuredHeight

    return object : Animation() {
      override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val layoutParams = getContentView().layoutParams
        layoutParams.height = if (interpolatedTime.toInt() < 1) startHeight + ((endHeight - startHeight) * interpolatedTime).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        getContentView().requestLayout()
      }
    }
  }

  /**
   * Shrinks from the last measured height down to contentHeight; for example, going from 300 to
   * 100 px gives 200 px at half time.
   */
  private fun createCollapseAnimation(): Animation {
    val startHeight = getContentView().measuredHeight

    return object : Animation() {
      override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val layoutParams = getContentView().layoutParams
        layoutParams.height = startHeight - (interpolatedTime * (startHeight - contentHeight)).toInt()
        getContentView().requestLayout()
      }
    }
  }

  private fun animateHiddenViews(translationY: Float) {
    val viewsToAnimate = getViewsToAnimate()
    // Expand passes 0, so the views become fully opaque; collapse passes a negative offset, so
    // they fade to transparent.
    val alpha = if (translationY >= 0f) 1f else 0f
    for (view in viewsToAnimate) {
      view.animate().translationY(translationY).alpha(alpha).setInterpolator(interpolator).duration = 200
    }
  }

  /**
   * Text longer than ten characters is cut to its first ten plus an ellipsis, so an 11-character
   * string becomes 10 characters followed by '…'.
   */
  protected fun ellipsize(amount: String): String {
    val maxLength = 10
    if (amount.length <= maxLength) {
      return amount
    }

    return "${amount.substring(0, maxLength)}\u2026"
  }

  abstract fun getContentView(): ViewGroup
  abstract fun getViewsToAnimate(): Array<View>
  abstract fun getHiddenDivider(): View
  abstract fun getArrowView(): View

  companion object
}
