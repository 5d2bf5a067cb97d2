/*
 * Presents another list adapter's rows unchanged, as a base for settings list wrappers that change
 * only some of its answers. The wrapped adapter is fixed at construction, and every read goes
 * straight to it, so counts, ids, view types and views always match the wrapped adapter at that
 * moment. An observer registered on the wrapped adapter passes its change and invalidation notices
 * on to this adapter's own observers, so a list bound to the wrapper refreshes when the wrapped
 * data changes.
 */
package ru.pelraro.ui.fragments.settings;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A list adapter that shows the rows of another one, for the settings list wrappers.
 */
abstract class WrappingListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;

    /**
     * Registers one observer per wrapper; without it, a list showing the wrapper would keep
     * drawing stale rows after the wrapped adapter changes.
     */
    WrappingListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected ListAdapter getWrapped() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    /**
     * Passes the recycled view through untouched, so any recycling rules are the wrapped adapter's
     * own.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(position, convertView, parent);
    }
}
