/*
 * Adds no behaviour to RelativeLayout: the three constructors forward context, XML attributes and
 * default style to the parent, so the view can be created in code or inflated from layout XML.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout used as a screen's placeholder panel.
 */
public class RelativeLayoutPosition extends RelativeLayout {

    public RelativeLayoutPosition(Context context) {
        super(context);
    }

    public RelativeLayoutPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutPosition(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
