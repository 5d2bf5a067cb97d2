/*
 * Pairs two pulsars of the same size built by one factory, with the second one's first cycle
 * delayed by delay. Every PulsarLayer call goes to both pulsars in the same order. The size query
 * reads only the first pulsar, and both pulsars are built with the same size.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas

internal class PairedPulsarView(private val context: Context, delay: Long, size: Int
                                , animationType: PulsarViewFactory<PulsarAnimation.PulsarParams>) : PulsarLayer {

    private val firstPulsar = animationType.createPulsar(PulsarAnimation.PulsarParams(size, 0), context)

    private val secondPulsar = animationType.createPulsar(PulsarAnimation.PulsarParams(size, delay), context)

    override fun getCurrentRadius(): Float = firstPulsar.currentRadius

    override fun setListener(listener: PulsarListener) {
        firstPulsar.setListener(listener)
        secondPulsar.setListener(listener)
    }

    override fun draw(canvas: Canvas) {
        firstPulsar.draw(canvas)
        secondPulsar.draw(canvas)
    }

    override fun start() {
        firstPulsar.start()
        secondPulsar.start()
    }

    override fun setActive(active: Boolean) {
        firstPulsar.setActive(active)
        secondPulsar.setActive(active)
    }
}
