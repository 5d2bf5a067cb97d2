/*
 * Cross-fades between two RoundDrawables, with the first as layer 0 and the second as layer 1 of
 * the TransitionDrawable. It keeps typed references to both so that matrix, corner radius and
 * margin changes always apply to the two layers together and the shapes stay matched during the
 * fade.
 */
package ru.pelraro.imageloader;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class RoundTransitionDrawable extends TransitionDrawable {

    private RoundDrawable firstDrawable;
    private RoundDrawable secondDrawable;

    public RoundTransitionDrawable(RoundDrawable firstRoundDrawable, RoundDrawable secondRoundDrawable) {
        // The array must go to super before anything else, so the typed references are stored only
        // after it returns; both arguments must be non-null for the setters to work.
        this(new Drawable[]{firstRoundDrawable, secondRoundDrawable});
        firstDrawable = firstRoundDrawable;
        secondDrawable = secondRoundDrawable;
    }

    private RoundTransitionDrawable(Drawable[] drawables) {
        super(drawables);
    }

    public void setMatrix(Matrix matrix) {
        firstDrawable.setMatrix(matrix);
        secondDrawable.setMatrix(matrix);
    }

    public void setCornerRadius(float cornerRadius) {
        firstDrawable.setCornerRadius(cornerRadius);
        secondDrawable.setCornerRadius(cornerRadius);
    }

    public void setMargin(int margin) {
        firstDrawable.setMargin(margin);
        secondDrawable.setMargin(margin);
    }

    public RoundDrawable getFirstDrawable() {
        return firstDrawable;
    }

    public RoundDrawable getSecondDrawable() {
        return secondDrawable;
    }
}
