/*
 * Turns an animation progress into a ColorMatrixColorFilter by wrapping whatever matrix a subclass
 * builds for that progress; each call allocates a new filter.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Makes a colour filter for an animation progress from the colour matrix a subclass builds.
 */
public abstract class ColorMatrixFactory {

    protected abstract ColorMatrix createColorMatrix(Float progress);

    public ColorMatrixColorFilter createFilter(float progress) {
        return new ColorMatrixColorFilter(createColorMatrix(progress));
    }
}
