/*
 * Base adapter for a section that holds exactly one item, whose view the subclass builds in
 * createItemView. Binding does nothing, so that view must be fully set up when it is created.
 * Subclasses still have to supply getSectionViewType.
 */
package ru.pelraro.ui.fragments.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SingleItemAdapter extends ItemViewTypeAdapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleItemViewHolder(createItemView(parent));
    }

    protected abstract View createItemView(ViewGroup parent);

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public class SingleItemViewHolder extends RecyclerView.ViewHolder {
        public SingleItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
