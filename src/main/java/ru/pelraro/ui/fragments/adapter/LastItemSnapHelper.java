/*
 * Wraps LinearSnapHelper. Before each snap it checks the count from ItemCountProvider against the
 * layout manager's last fully visible position.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the horizontal account list to the nearest item, except that once the last item is
 * reached the list stays scrolled to its end instead of centring an earlier item.
 */
public class LastItemSnapHelper extends LinearSnapHelper {

    private final LinearLayoutManager layoutManager;
    private final ItemCountProvider itemCountProvider;

    public LastItemSnapHelper(LinearLayoutManager layoutManager, ItemCountProvider itemCountProvider) {
        this.layoutManager = layoutManager;
        this.itemCountProvider = itemCountProvider;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager manager) {
        int count = itemCountProvider.getItemCount();
        // Returning null means there is no snap target. With 5 items, a last fully visible index
        // of 4 stops snapping. An empty list falls back to the default snapping.
        if (count > 0 && layoutManager.findLastCompletelyVisibleItemPosition() == count - 1) {
            return null;
        }
        return super.findSnapView(manager);
    }
}
