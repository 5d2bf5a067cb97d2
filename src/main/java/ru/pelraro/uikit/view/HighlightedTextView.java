/*
 * setHighlighted drives both the selected and the activated state, so drawables and colors keyed
 * on either state_selected or state_activated follow it.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view that shows a highlighted (selected) state.
 */
public class HighlightedTextView extends FontTextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
        setActivated(highlighted);
    }
}
