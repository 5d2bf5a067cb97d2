package ru.pelraro.ui.fragments.tutorial

import android.animation.Animator

/**
 * Create and attache [Animator.AnimatorListener] to [Animator] for calling lambda when [Animator] is ended
 */
fun Animator.createOnEndListener(action: (Animator) -> Unit) : Animator.AnimatorListener = createAnimatorListener(onEnd = action)

/**
 * Create and attache [Animator.AnimatorListener] to [Animator] for calling lambda when [Animator] is started
 */
fun Animator.createOnStartListener(action: (Animator) -> Unit): Animator.AnimatorListener = createAnimatorListener(onStart = action)

/**
 * Create and attache [Animator.AnimatorListener] to [Animator] for calling lambda when [Animator] is started, repeated, cancelled or ended
 */
fun Animator.createAnimatorListener(
        onEnd: ((Animator) -> Unit)? = null,
        onStart: ((Animator) -> Unit)? = null,
        onCancel: ((Animator) -> Unit)? = null,
        onRepeat: ((Animator) -> Unit)? = null) : Animator.AnimatorListener {
    // Each callback runs only if its lambda was given; absent ones are no-ops.
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {
            onRepeat?.invoke(animator)
        }

        override fun onAnimationEnd(animator: Animator) {
            onEnd?.invoke(animator)
        }

        override fun onAnimationCancel(animator: Animator) {
            onCancel?.invoke(animator)
        }

        override fun onAnimationStart(animator: Animator) {
            onStart?.invoke(animator)
        }
    }
    // The listener is already attached when returned; the returned reference lets callers remove
    // it later with removeListener.
    addListener(listener)
    return listener
}
