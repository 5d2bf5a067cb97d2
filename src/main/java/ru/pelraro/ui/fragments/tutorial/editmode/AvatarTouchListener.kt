/*
 * Routes taps on the edit-mode tutorial overlay: a tap inside the circular avatar area calls
 * onNext, a tap elsewhere calls onPrevious, and taps on the close button are left to its own click
 * listener. Nothing happens unless the inherited gesture detector reports the event as handled.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.my.mail.R
import kotlin.math.pow
import ru.pelraro.ui.fragments.tutorial.AvatarParams

internal class AvatarTouchListener(
    context: Context
    , private val tutorialHandler : EditModeTutorialFragment.TutorialCallback
    , private val params: AvatarParams
    , private val radius: Double
) : GestureTouchListener(context) {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val result = super.onTouch(v, event)
        if (result) {
            if (v.id == R.id.tutorial_close) {
                return false
            }
            if (isTouchInsideAvatar(event, params, radius)) {
                tutorialHandler.onNext()
                return false
            } else {
                tutorialHandler.onPrevious()
                return true
            }
        }
        return result
    }

    // The avatar is a circle whose bounding box starts at the avatar location
    private fun isTouchInsideAvatar(event: MotionEvent, params: AvatarParams, radius: Double): Boolean {
        // The circle's centre is the location plus radius on both axes. For example, location
        // (100,200) with radius 50 gives centre (150,250), and a touch at (160,260) gives
        // 100+100=200 < 2500, so it is inside. A null location counts as outside.
        val location = params.location ?: return false
        return (event.x - location.x - radius).pow(2) + (event.y - location.y - radius).pow(2) < radius.pow(2)
    }
}
