package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that shows a highlighted (selected) state, for its background and its children.
 */
public class HightLightedLayout extends LinearLayout {

    public HightLightedLayout(Context context) {
        super(context);
    }

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
        setActivated(highlighted);
    }
}
