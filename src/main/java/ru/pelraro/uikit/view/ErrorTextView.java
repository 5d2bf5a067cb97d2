/*
 * Swaps its text color between the color it was built with and a framework red.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 * A label that turns red while it reports an error.
 */
public class ErrorTextView extends FontTextView {

    private int normalColor;

    public ErrorTextView(Context context) {
        super(context);
        // Read after super, so it includes a color set in XML or a style; setError(false) restores
        // it.
        normalColor = getCurrentTextColor();
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = getCurrentTextColor();
    }

    public void setError(boolean error) {
        setTextColor(error ? ContextCompat.getColor(getContext(), android.R.color.holo_red_dark) : normalColor);
    }
}
