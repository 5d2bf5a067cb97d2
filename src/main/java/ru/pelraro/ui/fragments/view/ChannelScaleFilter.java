/*
 * Builds a ColorMatrix that multiplies red, green and blue by progress and keeps alpha, so 0.5
 * halves each color channel.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.ColorMatrix;

public class ChannelScaleFilter extends ColorMatrixFactory {

    @Override
    protected ColorMatrix createColorMatrix(Float progress) {
        return new ColorMatrix(new float[] {
                progress, 0, 0, 0, 0,
                0, progress, 0, 0, 0,
                0, 0, progress, 0, 0,
                0, 0, 0, 1f, 0});
    }
}
