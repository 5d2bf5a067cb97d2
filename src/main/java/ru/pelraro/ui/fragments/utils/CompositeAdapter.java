/*
 * Joins several child adapters into one list by placing their items end to end in the order they
 * were added. Each lookup walks the children and subtracts each child's item count from the global
 * position until the position falls inside one child. It then works with that child's local
 * position. The child's index in the list doubles as the RecyclerView view type, which is how
 * onCreateViewHolder finds the child that should build a holder.
 */
package ru.pelraro.ui.fragments.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CompositeAdapter extends ItemViewTypeAdapter<RecyclerView.ViewHolder> {

    private List<ItemViewTypeAdapter<RecyclerView.ViewHolder>> adapters = new ArrayList<>();

    public void addAdapter(ItemViewTypeAdapter<RecyclerView.ViewHolder> adapter) {
        adapters.add(adapter);
        // The whole list is refreshed because every position after the new child's range may
        // belong to a different child now.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the child index returned by getItemViewType, and the child itself is always
        // asked for its view type 0.
        return adapters.get(viewType).onCreateViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With children of 3 and 2 items, position 4 skips the first child (4 - 3 = 1) and binds
        // item 1 of the second child.
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
                break;
            }
            position -= adapter.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            RecyclerView.Adapter adapter = adapters.get(i);
            if (position < adapter.getItemCount()) {
                return i;
            }
            position -= adapter.getItemCount();
        }
        // Reached only when the position is at or beyond the total item count.
        throw new RuntimeException("Should not reach here");
    }

    @Override
    public int getSectionViewType(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            ItemViewTypeAdapter<RecyclerView.ViewHolder> adapter = adapters.get(i);
            if (position < adapter.getItemCount()) {
                return adapter.getSectionViewType(position);
            }
            position -= adapter.getItemCount();
        }
        throw new RuntimeException("Should not reach here");
    }
}
