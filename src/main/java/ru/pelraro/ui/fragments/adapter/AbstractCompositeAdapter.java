/*
 * Combines several RecyclerView adapters into one list. An ItemsProvider maps each absolute
 * position to a child index (getType) and a position inside that child, and getItemViewType,
 * getItemId and onBindViewHolder use that mapping to delegate. View types are shifted by
 * childIndex * 10000 so onCreateViewHolder can find the child again from the type alone, and item
 * ids carry the child index in their upper bits. Data observers are handed to the position
 * converter instead of this adapter, and attach and detach calls are forwarded to every child.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractCompositeAdapter")
public abstract class AbstractCompositeAdapter<S> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Log LOG = Log.getLog(AbstractCompositeAdapter.class);
    /**
     * Order matters: a child's index in this list is the type the ItemsProvider must report for
     * its rows and the multiplier used in view type and id offsets.
     */
    private final List<RecyclerView.Adapter<? extends ItemActionListener>> adapters = new ArrayList<>();
    @Nullable
    private final S payload;
    private final ItemsProvider positionConverter;

    @SafeVarargs
    public AbstractCompositeAdapter(ItemsProvider positionConverter, RecyclerView.Adapter<? extends ItemActionListener>... adapters) {
        this(positionConverter, null, adapters);
    }

    /**
     * Children are appended in argument order, so the first vararg becomes child 0.
     */
    protected AbstractCompositeAdapter(ItemsProvider positionConverter, @Nullable S payload, RecyclerView.Adapter<? extends ItemActionListener>... adapters) {
        this.positionConverter = positionConverter;
        this.payload = payload;
        addAdapters(adapters);
    }

    /**
     * Appends after existing children, so added adapters take the next higher indices and existing
     * offsets stay unchanged.
     */
    public final void addAdapters(RecyclerView.Adapter<? extends ItemActionListener>... adapters) {
        this.adapters.addAll(Arrays.asList(adapters));
    }

    protected ItemsProvider getPositionConverter() {
        return positionConverter;
    }

    @Nullable
    public S getPayload() {
        return payload;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getPositionConverter().registerObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getPositionConverter().unregisterObserver(observer);
    }

    /**
     * Called when the list goes away. The children stay with their owners; subclasses drop what
     * they hold on top of them.
     */
    public void release() {
    }

    /**
     * Only forwards to the converter's onStart; what that recomputes is up to the ItemsProvider
     * implementation.
     */
    public void invalidatePositions() {
        getPositionConverter().onStart();
    }

    @Override
    public int getItemCount() {
        // Sums the children's current counts on each call; with no children the result is 0.
        int size = 0;
        for (RecyclerView.Adapter<? extends ItemActionListener> adapter : getAdapters()) {
            size += adapter.getItemCount();
        }
        return size;
    }

    /**
     * Returns the first child i whose band [i*10000, (i+1)*10000) holds the type, for example
     * 10003 gives 1. Types beyond the last child's band, and negative types, fall back to 0.
     */
    private int findAdapterIndex(int itemViewType) {
        for (int i = 0; i < getAdapters().size(); i ++) {
            if (itemViewType - i * 10000 < 10000) {

                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterPositionInfo itemAt = getPositionConverter().getItemAt(position);
        RecyclerView.Adapter<? extends ItemActionListener> adapter = getAdapters().get(itemAt.getType());
        // Shifting by 10000 per child keeps the types of different children apart, provided each
        // child's own types stay below 10000.
        int adapterIdOffset = itemAt.getType() * 10000;
        int relativePosition = itemAt.getRelativePosition();
        try {
            return adapter.getItemViewType(relativePosition) + adapterIdOffset;
        } catch (IndexOutOfBoundsException e) {
            final Context context = getContext();
            if (context != null) {
                AsserterFactory.create(context.getApplicationContext(), "CompositeAdapterIndexOutOfBounds").report("IndexOutOfBoundsException while getting item view type",
                        Messages.joined(Messages.of("Absolute position: " + position),
                                Messages.of("Relative position: " + relativePosition),
                                Messages.of("Item count: " + adapter.getItemCount()),
                                Messages.of("Position converter state: " + getPositionConverter()),
                                Messages.forApplication(context)));
            }
            return adapter.getItemViewType(0) + adapterIdOffset;
        }
    }

    @Override
    public long getItemId(int position) {
        AdapterPositionInfo adapterPosition = getPositionConverter().getItemAt(position);
        int adapterPos = adapterPosition.getType();
        int relativePosition = adapterPosition.getRelativePosition();
        RecyclerView.Adapter<? extends ItemActionListener> adapter = getAdapters().get(adapterPos);
        long itemId = adapter.getItemId(relativePosition);

        // Child index goes into the upper 32 bits: child 1 with local id 5 gives 4294967301, which
        // getLocalItemId turns back into 5.
        return itemId + getAdapterIdOffset(adapterPos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the only input here, so the child is found from its 10000-wide band
        // instead of from a position.
        int index = findAdapterIndex(viewType);
        int idOffset = 10000 * index;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) getAdapters().get(index);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, viewType - idOffset -1);
        ((ItemActionListener)holder).onBound(idOffset);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterPositionInfo adapterPosition = getPositionConverter().getItemAt(position);
        int adapterIndex = adapterPosition.getType();
        int relativePosition = adapterPosition.getRelativePosition();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) getAdapters().get(adapterIndex);
        bindAdapterViewHolder(adapter, holder, relativePosition);
    }

    protected <T extends RecyclerView.ViewHolder> void bindAdapterViewHolder(RecyclerView.Adapter<?> adapter, T holder, int position) {
        // The relative position is stored on the holder before the child binds it, so it is
        // already set while the child's bind runs.
        ItemActionListener listener = (ItemActionListener) holder;
        listener.bindPosition(position);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>)adapter).onBindViewHolder(holder, position);
    }

    protected List<RecyclerView.Adapter<? extends ItemActionListener>> getAdapters() {
        return adapters;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        for (RecyclerView.Adapter<? extends ItemActionListener> adapter : adapters) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (RecyclerView.Adapter<? extends ItemActionListener> adapter : adapters) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    public static long getLocalItemId(long itemId) {
        // Keeps only the low 31 bits, which strips the child index added by getItemId.
        return itemId & Integer.MAX_VALUE;
    }

    // the adapter index is kept in the upper 32 bits of the item id
    private long getAdapterIdOffset(int position) {
        return (long)position << 32;
    }

    @Nullable
    protected Context getContext() {
        // Subclasses override this to enable the out-of-range report in getItemViewType.
        return null;
    }
}
