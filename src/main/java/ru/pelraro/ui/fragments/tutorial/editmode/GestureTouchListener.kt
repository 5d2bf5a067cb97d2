/*
 * Base touch listener that hands every event to a GestureDetector and returns its verdict.
 * Subclasses call super.onTouch first and act only when it returns true.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal open class GestureTouchListener(private val context: Context) : View.OnTouchListener {
    private val detector = GestureDetector(context, TapGestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }

    private class TapGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true here lets the detector report a gesture's down event as handled.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return true
        }
    }
}
