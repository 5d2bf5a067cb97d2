/*
 * Adds nothing to RecyclerView; its constructors forward to the parent so the list can be inflated
 * from XML with or without a default style, and its adapter and layout manager are set by the
 * caller.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal row of suggested short replies under a letter.
 */
public class SmartReplyView extends RecyclerView {

    public SmartReplyView(Context context) {
        super(context);
    }

    public SmartReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
