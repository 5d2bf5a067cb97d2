/*
 * Coordinates swipe-open rows across a RecyclerView. onCreateViewHolder wraps each row view from
 * createItemView in a QuickActionView, and the subclass's holder must be a QuickActionItem because
 * binding casts to it. Each holder listens to its view's swipes and forwards open and close events
 * here, and this adapter records the open row both as a holder and as a key from getItemKey. Since
 * holders are reused, the key lets binding reopen the right row after scrolling, while recycling
 * drops the holder reference. Opening one row closes the previous one with animation.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.ui.fragments.adapter.ItemActionListener;

/**
 * Adapter whose rows are wrapped in a QuickActionView: a row swiped open shows its quick actions,
 * and at most one row of the adapter stays open (the "selected" item).
 */
public abstract class QuickActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements BannerSlotHost.SlotAdapter {

    /**
     * Called with true when a row opens and with false whenever any row closes, including rows
     * that were not the tracked open one.
     */
    public interface SelectionListener<T extends QuickActionItem> {
        void onSelectionChanged(boolean isSelected, T item);
    }

    /**
     * Told when one of the row's actions was clicked, so the row can close.
     */
    public interface QuickActionsListener {
        void onActionClicked(QuickAction action);
    }

    private final Context context;
    @Nullable
    private SelectionListener<QuickActionItem> selectionListener;
    /**
     * Key of the open row; it outlives the holder, so the row is reopened when that key is bound
     * again.
     */
    @Nullable
    private Object openedKey;
    /**
     * Holder now showing the open row; null when that row is off screen, even while openedKey is
     * set.
     */
    @Nullable
    private QuickActionItem openedItem;

    public QuickActionAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createQuickActionViewHolder(QuickActionView parent, int viewType);

    public abstract QuickActionsBinding createQuickActions(int position, QuickActionsListener listener);

    /**
     * A key that survives rebinding, so the open row is found again after a data change.
     */
    public abstract Object getItemKey(int position);

    /**
     * Rows for which this returns false cannot be swiped; by default every row can.
     */
    public boolean isSelectableType(QuickActionItem item) {
        return true;
    }

    public void setSelectionListener(@Nullable SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QuickActionView quickActionView = new QuickActionView(parent.getContext());
        quickActionView.setContentView(createItemView(quickActionView, viewType));
        // The view passed to the subclass is the QuickActionView, and the holder must hand it to
        // QuickActionItem, which reads its content view and registers as its swipe listener.
        return createQuickActionViewHolder(quickActionView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Throws ClassCastException if the subclass's holder is not a QuickActionItem.
        final QuickActionItem item = (QuickActionItem) holder;
        final Object key = getItemKey(position);
        // Stored on the holder so its swipe callbacks can reach this adapter and its row can be
        // matched to openedKey.
        item.key = key;
        item.adapter = this;
        QuickActionView view = item.getQuickActionView();
        view.setSwipeEnabled(isSelectableType(item));
        // Actions are rebuilt on every bind; clicking any of them closes the open row through
        // clearSelection.
        view.bindActions(createQuickActions(position, new QuickActionsListener() {
            @Override
            public void onActionClicked(QuickAction action) {
                clearSelection();
            }
        }));
        // A null key never matches, so such rows always bind closed. Opening a recycled, closed
        // view fires onOpened again through the holder, so onItemOpened and the selection listener
        // run on each rebind of the open row.
        if (key != null && key.equals(openedKey)) {
            openedItem = item;
            view.open(false);
        } else {
            view.close(false);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        QuickActionItem item = (QuickActionItem) holder;
        // Cleared before closing, so onItemClosed, reached through the close callback, finds no
        // match and keeps openedKey; the row reopens when its key is bound again, though the
        // listener is still told false.
        if (item == openedItem) {
            openedItem = null;
        }
        item.getQuickActionView().close(false);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((QuickActionItem) holder).onViewAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((QuickActionItem) holder).onViewDetached();
    }

    /**
     * A row stands open with its quick actions, so an action on it may still follow.
     */
    public boolean isChanged() {
        // True even when the open row is scrolled off screen, because only the key is checked.
        return openedKey != null;
    }

    /**
     * Closes the open row, if any, and reports it deselected.
     */
    public void clearSelection() {
        QuickActionItem item = openedItem;
        // State is cleared before closing, so the close callback only notifies the listener; with
        // the open row off screen only the key is dropped and nothing is reported.
        openedKey = null;
        openedItem = null;
        if (item != null) {
            item.getQuickActionView().close(true);
        }
    }

    /**
     * Reached from a holder's onOpened, both after a swipe and when binding reopens a row.
     */
    void onItemOpened(QuickActionItem item) {
        if (openedItem != null && openedItem != item) {
            QuickActionItem previous = openedItem;
            // Nulled first so the previous row's close callback does not match it; the listener
            // gets false for that row before true for the new one.
            openedItem = null;
            previous.getQuickActionView().close(true);
        }
        openedItem = item;
        openedKey = item.key;
        // A hook for subclasses; the base holder does nothing here.
        item.onSwiped();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(true, item);
        }
    }

    void onItemClosed(QuickActionItem item) {
        // A close of a row that is not the tracked one leaves the state alone but is still
        // reported to the listener.
        if (openedItem == item) {
            openedItem = null;
            openedKey = null;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(false, item);
        }
    }

    /**
     * One action of a row: its icon and what a click does.
     */
    public static class QuickAction {
        @DrawableRes
        private final int iconRes;
        private final View.OnClickListener clickListener;

        public QuickAction(@DrawableRes int iconRes, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }

        public int getIconRes() {
            return iconRes;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }

    /**
     * The actions of a row, shown as icons of equal width behind it.
     */
    public static class QuickActionsItem implements QuickActionsBinding {
        private final List<QuickAction> actions;
        @Nullable
        private final QuickActionsListener listener;

        public QuickActionsItem(List<QuickAction> actions, @Nullable QuickActionsListener listener) {
            this.actions = actions;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public void bind(ViewGroup container) {
            Context context = container.getContext();
            // Each icon is 56 dp wide, so n actions span n × 56 dp; on density 2.0 three actions
            // make 336 px, which is how far open slides the content.
            int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
            for (final QuickAction action : actions) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(action.getIconRes());
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action's own listener may be null; the row listener runs after it,
                        // so the row closes only after the action's handler.
                        if (action.getClickListener() != null) {
                            action.getClickListener().onClick(v);
                        }
                        if (listener != null) {
                            listener.onActionClicked(action);
                        }
                    }
                });
                container.addView(icon, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * A row holder; its item view is the QuickActionView and contentView the row's own view.
     */
    public static class QuickActionItem extends RecyclerView.ViewHolder implements ItemActionListener,
            QuickActionView.SwipeListener {

        public final View contentView;
        /**
         * Set on each bind; used to match this row against the open key.
         */
        Object key;
        /**
         * Null until the first bind, so swipe events of an unbound holder are ignored.
         */
        QuickActionAdapter adapter;
        private int boundPosition;
        private int typeOffset;

        public QuickActionItem(ViewGroup parent) {
            super(parent);
            // setContentView has already run in onCreateViewHolder, so this is the row's own view;
            // a parent that is not a QuickActionView fails the cast.
            contentView = ((QuickActionView) parent).getContentView();
            ((QuickActionView) parent).setSwipeListener(this);
        }

        public QuickActionView getQuickActionView() {
            return (QuickActionView) itemView;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        @Override
        public void bindPosition(int position) {
            boundPosition = position;
        }

        @Override
        public void onBound(int offset) {
            typeOffset = offset;
        }

        public int getBoundPosition() {
            return boundPosition;
        }

        public int getTypeOffset() {
            return typeOffset;
        }

        /**
         * Empty hooks for subclasses: the three offset hooks are driven by onOffsetChanged, and
         * the rest by the adapter's open, attach and detach events.
         */
        public void setSwipeOffset(int offset) {
        }

        public void setLeftOffset(int leftOffset) {
        }

        public void setRightOffset(int rightOffset) {
        }

        public void onSwiped() {
        }

        public void onViewAttached() {
        }

        public void onViewDetached() {
        }

        @Override
        public void onOpened(QuickActionView view) {
            if (adapter != null) {
                adapter.onItemOpened(this);
            }
        }

        @Override
        public void onClosed(QuickActionView view) {
            if (adapter != null) {
                adapter.onItemClosed(this);
            }
        }

        @Override
        public void onOffsetChanged(QuickActionView view, int offset) {
            setSwipeOffset(offset);
            // Content only moves left, so offsets are zero or negative: -150 gives a swipe offset
            // of -150, a left offset of 0 and a right offset of 150.
            setLeftOffset(Math.max(offset, 0));
            setRightOffset(Math.max(-offset, 0));
        }
    }
}
