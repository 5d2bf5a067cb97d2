/*
 * A RecyclerView that always installs a vertical LinearLayoutManager and exposes the protected
 * computeVerticalScrollOffset as getScrollOffset.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Vertical list that reports how far it has been scrolled from its top.
 */
public class VerticalRecyclerView extends RecyclerView {

    public VerticalRecyclerView(Context context) {
        // Both shorter constructors chain to the three-argument one, so every path installs the
        // layout manager.
        this(context, null);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public int getScrollOffset() {
        // Pixels scrolled past the top as computed by the layout manager; 0 when at the top.
        return computeVerticalScrollOffset();
    }
}
