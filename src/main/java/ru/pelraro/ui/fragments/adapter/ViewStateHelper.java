/*
 * Wrapping adapter that passes counts, ids, view types, holder creation, binding and lifecycle
 * calls to an inner adapter. The inherited StatefulAdapter tracks which holders are attached. The
 * constructor subscribes to the inner adapter's change events and sends each one again from this
 * wrapper, so the RecyclerView bound to the wrapper sees matching notifications. Subclasses supply
 * only the state helper.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter that shows another adapter's items unchanged and passes its changes on.
 */
public abstract class ViewStateHelper<VH extends RecyclerView.ViewHolder> extends StatefulAdapter<VH> {

    /**
     * Raw type, so holders of the wrapper's VH type can be passed in without generic mismatch; the
     * casts below rely on the inner adapter producing VH holders.
     */
    private final RecyclerView.Adapter wrappedAdapter;

    public ViewStateHelper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Registered once and never unregistered in this class, so the inner adapter keeps a
        // reference to this wrapper for as long as it lives.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Positions map one to one, so every range event is passed on with the same
                // numbers.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // The payload is passed along so that partial rebinds in the inner adapter still
                // happen.
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is sent on as a full change rather than a move event, so the moved rows
                // are rebound without a move animation.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the inner adapter, but hasStableIds is not forwarded, so the wrapper's own
        // stable-id setting decides whether these ids are used.
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(VH holder) {
        // The state helper is updated first, so the holder is already in the attached set while
        // the inner adapter handles the attach.
        super.onViewAttachedToWindow(holder);
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(VH holder) {
        // Likewise, the holder leaves the attached set before the inner adapter's detach runs.
        super.onViewDetachedFromWindow(holder);
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(VH holder) {
        // Recycling is passed on without touching the state helper, which only attach and detach
        // change.
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
