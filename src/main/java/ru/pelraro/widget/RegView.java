/*
 * A vertical LinearLayout that gets its own TextView as the first child at construction, so it
 * sits above children added afterwards; setLabel() only changes that label's text.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form row with a label above its field.
 */
public class RegView extends LinearLayout {

    private final TextView label;

    public RegView(Context context) {
        this(context, null);
    }

    public RegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        addView(label, 0);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }
}
