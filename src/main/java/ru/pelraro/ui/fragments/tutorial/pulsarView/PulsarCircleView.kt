/*
 * A view that hosts one PulsarLayer. It measures itself from the layer's reported size, draws the
 * layer, and invalidates whenever the layer signals a state change.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

internal class PulsarCircleView @JvmOverloads constructor(context: Context
                                                          , attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle), PulsarListener {

    private var strategy : PulsarLayer? = null

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        strategy?.apply {
            val currentRadius = currentRadius
            // MeasureSpec.getSize keeps the low 30 bits, so a value such as 44 passes through
            // unchanged and gives a 44 by 44 view.
            val width = View.MeasureSpec.getSize(currentRadius.toInt())
            setMeasuredDimension(width, width)
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strategy?.draw(canvas)
    }

    override fun onStateChanged() {
        invalidate()
    }

    fun setStrategy(strategy: PulsarLayer) {
        // The listener is registered before start, so that redraw requests from the running
        // animators reach this view.
        strategy.setListener(this)
        requestLayout()
        strategy.start()
        this.strategy = strategy
    }

    fun setActive(active: Boolean) {
        strategy?.setActive(active)
    }
}
