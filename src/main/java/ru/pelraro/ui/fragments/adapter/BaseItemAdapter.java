/*
 * Base list adapter over a caller-supplied List. It keeps the context, an inflater built from that
 * context, a compact flag and a maximum item count for subclasses to read. The list is held by
 * reference, so changes the caller makes to it appear in the next getCount and getItem.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    private final List<T> items;
    private final Context context;
    private final LayoutInflater inflater;
    private int maxItems = 8;
    private boolean compact;

    public BaseItemAdapter(Context context, List<T> items) {
        this(context, items, false);
    }

    public BaseItemAdapter(Context context, List<T> items, boolean compact) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.compact = compact;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    protected int getMaxItems() {
        return maxItems;
    }

    /**
     * Counts every item in the list; maxItems plays no part here.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Every position reports id 0, so item ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    protected boolean isCompact() {
        return compact;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns 8 whatever value setMaxItems has stored.
     */
    protected int getDefaultMaxItems() {
        return 8;
    }
}
