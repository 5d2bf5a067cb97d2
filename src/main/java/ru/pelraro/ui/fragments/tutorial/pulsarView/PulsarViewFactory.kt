/*
 * A sealed family of builders that turn a value of type Params into a PulsarLayer.
 * AnimatedPulsarFactory and ColorPulsarStyle build a single pulsar from PulsarParams,
 * IconPulsarBuilder builds from AvatarParams, and AnimatedPulsarBuilder takes a plain size and
 * wraps another PulsarParams builder in a PairedPulsarView.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.support.annotation.ColorInt
import ru.pelraro.ui.fragments.tutorial.AvatarParams

internal sealed class PulsarViewFactory<Params> {

    class AnimatedPulsarFactory(
        @ColorInt private val color: Int
    ) : PulsarViewFactory<PulsarAnimation.PulsarParams>() {

        override fun createPulsar(params: PulsarAnimation.PulsarParams, context: Context): PulsarLayer {
            return PulsarAnimation(color, context, params)
        }
    }

    class ColorPulsarStyle(
        @ColorInt private val color: Int
    ) : PulsarViewFactory<PulsarAnimation.PulsarParams>() {

        override fun createPulsar(params: PulsarAnimation.PulsarParams, context: Context): PulsarLayer {
            return ColoredPulsarView(color, context, params)
        }
    }

    class IconPulsarBuilder : PulsarViewFactory<AvatarParams>() {
        override fun createPulsar(params: AvatarParams, context: Context): PulsarLayer {
            return PulsarAvatarDrawable(context, params)
        }
    }

    /**
     * For example, AnimatedPulsarBuilder(ColorPulsarStyle(c), 500).createPulsar(48, ctx) creates
     * two ColoredPulsarViews of size 48 with first delays 0 and 500.
     */
    class AnimatedPulsarBuilder(
        private val animationType: PulsarViewFactory<PulsarAnimation.PulsarParams>,
        private val delay: Long
    ) : PulsarViewFactory<Int>() {

        override fun createPulsar(params: Int, context: Context): PulsarLayer {
            return PairedPulsarView(context, delay, params, animationType)
        }
    }

    abstract fun createPulsar(
        params: Params,
        context: Context
    ): PulsarLayer
}
