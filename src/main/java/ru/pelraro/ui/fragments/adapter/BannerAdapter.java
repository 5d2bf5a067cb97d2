/*
 * Keeps a list of items and stores each bound item as its row view's tag. One shared click handler
 * reads the item back from the clicked view and passes it, with the view, to the ViewBinder set
 * through setClickListener. Subclasses fill in row content by overriding bindItem and must call
 * super, because super is what sets that tag.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractBannerAdapter")
public abstract class BannerAdapter<VH extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<VH> {

    private static final Log LOG = Log.getLog(BannerAdapter.class);

    private final List<V> items = new ArrayList<V>();

    @Nullable
    private ViewBinder<V> clickListener;

    /**
     * Shared by every row. A view with no tag, such as one whose bindItem override skipped super,
     * is logged and ignored.
     */
    private final View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                LOG.e("Clicked value is null");
                return;
            }
            if (clickListener != null) {
                // Unchecked cast that holds only because bindItem tagged the view with an item of
                // type V.
                clickListener.bind((V) tag, v);
            }
        }
    };


    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(itemClickHandler);
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ViewBinder<V> clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<V> items) {
        // Copies the given items into the adapter's own list instead of keeping the caller's list,
        // then redraws every row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    V getItem(int position) {
        return items.get(position);
    }

    @CallSuper
    protected void bindItem(VH holder, int position) {
        holder.itemView.setTag(getItem(position));
    }
}
