/*
 * Whenever the inherited gesture detector reports an event as handled, shows the quick actions
 * through the optional callback, then returns the detector's result unchanged.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.MotionEvent
import android.view.View
import ru.pelraro.ui.fragments.tutorial.TutorialView

internal class DismissTouchListener(context: Context
                                    , private val callback: TutorialView.TutorialViewCallbacks?) : GestureTouchListener(context) {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val result = super.onTouch(v, event)
        if (result) {
            callback?.setQuickActionsVisible(true)
        }
        return result
    }
}
