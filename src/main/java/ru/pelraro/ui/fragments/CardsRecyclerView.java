/*
 * A RecyclerView subclass that adds no behaviour of its own. Its three constructors match the
 * platform's, so it can be created in code or inflated from XML, with or without a default style
 * attribute.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal list of ad cards inside a list row.
 */
public class CardsRecyclerView extends RecyclerView {

    public CardsRecyclerView(Context context) {
        super(context);
    }

    public CardsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
