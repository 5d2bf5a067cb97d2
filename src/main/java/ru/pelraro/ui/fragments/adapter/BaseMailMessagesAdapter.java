/*
 * Abstract RecyclerView adapter for a list of mail items that picks a row renderer for each item
 * type and keeps selection state for each item. getItemViewType asks the subclass for a type key
 * and creates an ItemRenderer for that key on first use, choosing the factory by the current
 * avatar/snippet display mode; holder creation, binding and recycling then all go through the
 * cached renderer for the holder's key. Selection lives in a serializable StateList keyed by item
 * id string, with a running selected count, and changes report old and new counts to the
 * OnMailItemSelectedListener. Registering an observer subscribes to preference changes, which
 * recompute the display mode and redraw the list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MessageCountVisitor;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.OnMailItemSelectedListener.SelectionChangedReason;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.folders.Countable;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.holder.BaseQuickActionHolder;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.mailbox.ActionClickListenerFactory;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "BaseMailMessagesAdapter", logLevel = Level.V)
@SuppressLint("FieldGetter")
public abstract class BaseMailMessagesAdapter<V extends VisitableEntity<?>, T extends MailItemViewHolder> extends QuickActionAdapter implements Countable, EditModeController.EditModeListener {

    private static final Log LOG = Log.getLog(BaseMailMessagesAdapter.class);

    /**
     * Two-bit display mode written by trackListState: 0 plain, 1 avatars, 2 snippets, 3 both;
     * ensureDelegate reads it to pick the renderer factory.
     */
    private int viewType;
    /**
     * Renderers cached by the key from getDelegateType; an entry is created once and never
     * replaced, so a renderer keeps the mode that was current when its key was first seen.
     */
    private final SparseArray<ItemRenderer> delegates = new SparseArray<>();
    /**
     * Selection state; restoreState swaps in a new instance, so a StateList obtained earlier
     * through getSerializableState no longer tracks later changes.
     */
    private StateList stateList;
    private final OnMailItemSelectedListener listener;
    private final LayoutInflater inflater;
    private final Context context;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createViewHolder only ever produces BaseQuickActionHolder
        // instances.
        recycleViewHolder((BaseQuickActionHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseQuickActionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createQuickActionViewHolder(QuickActionView parent, int viewType) {
        // The returned holder carries the view type in its position slot, which bind and recycle
        // read back to find the renderer.
        return createViewHolder(parent, viewType);
    }

    protected StateList getStateList() {
        return stateList;
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the two appearance keys matter; the mode is recomputed before
            // notifyDataSetChanged so rebinding sees it, but renderers already cached for a key
            // are kept.
            if ("prefs_key_appearance_avatar".equals(key) || "prefs_key_appearance_snippets".equals(key)) {
                trackListState();
                notifyDataSetChanged();
            }
        }
    };

    private ImageLoaderRepository imageLoader;

    public BaseMailMessagesAdapter(Context context, OnMailItemSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
        // Stable ids come from each item's generated id, so those ids must be unique across the
        // list.
        setHasStableIds(true);
        this.stateList = new StateList();
        imageLoader = Locator.from(getContext()).locate(ImageLoaderRepository.class);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Subscribes on every observer registration and computes the mode right away, so viewType
        // is valid before the first getItemViewType call.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferencesListener);
        trackListState();
    }

    @Analytics
    void trackListState() {
        // Example: avatars on and snippets off gives viewType 1; both on gives 3, which both
        // isAvatarMode and isSnippetMode report as true.
        boolean avatarMode = BaseSettingsActivity.isAvatarsEnabled(context);
        boolean snippetsMode = BaseSettingsActivity.isSnippetsEnabled(context);
        // bit 0: avatars, bit 1: snippets
        viewType = (avatarMode ? 0x1 : 0) + (snippetsMode ? 0x2 : 0);

        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // These read back the viewType computed just above, so the logged values match the new
        // mode.
        params.put("Avatars", String.valueOf(isAvatarMode()));
        params.put("Snippets", String.valueOf(isSnippetMode()));
        // The MessageList_State event is logged only when the context is not an AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_State", params);
        }
    }

    @Keep
    private boolean isAvatarMode() {
        return (getViewType() == 1) || (getViewType() == 3);
    }

    @Keep
    private boolean isSnippetMode() {
        return (getViewType() == 2) || (getViewType() == 3);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // Drops the preference listener whenever any observer is removed.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferencesListener);
    }

    private void ensureDelegate(int itemPosition, int type) {
        // Creates a renderer only when none is cached for this key; the factories receive the item
        // position as their argument, and the default branch is reached only for a mode outside 0
        // to 3.
        if (getDelegate(type) == null) {
            ItemRenderer delegate;
            switch (getViewType()) {
                case 0:
                    delegate = createDefaultDelegate(itemPosition);
                    break;
                case 1:
                    delegate = createAvatarDelegate(itemPosition);
                    break;
                case 2:
                    delegate = createSnippetDelegate(itemPosition);
                    break;
                case 3:
                    delegate = createAvatarSnippetDelegate(itemPosition);
                    break;
                default:
                    throw new IllegalArgumentException("wrong view type - " + getViewType());
            }
            delegates.put(type, delegate);
        }
    }

    private ItemRenderer getDelegate(int type) {
        return delegates.get(type);
    }

    /**
     * Package-private so the mode checks and renderer selection share one value.
     */
    int getViewType() {
        return viewType;
    }

    protected abstract ItemRenderer createDefaultDelegate(int itemViewType);

    protected abstract ItemRenderer createAvatarDelegate(int itemViewType);

    protected abstract ItemRenderer createAvatarSnippetDelegate(int itemViewType);

    protected abstract ItemRenderer createSnippetDelegate(int itemViewType);

    protected abstract T createItemHolder(ViewGroup parent, int viewType);

    public BaseQuickActionHolder createViewHolder(QuickActionView parent, int viewType) {
        // Requires the renderer for viewType to exist already, which getItemViewType guarantees by
        // calling ensureDelegate before RecyclerView asks for a holder of that type.
        BaseQuickActionHolder holder = createHolder(parent, viewType);
        holder.setPosition(viewType);
        return holder;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return inflateItemView(viewType);
    }

    public void bindViewHolder(final BaseQuickActionHolder holder, int itemPosition) {
        LOG.d("bindView " + itemPosition);
        // Base quick-action binding runs before the renderer fills the row content.
        super.onBindViewHolder(holder, itemPosition);
        // The renderer is found by the key stored in the holder at creation, not by the item's
        // position.
        bindItem(holder.itemView, holder, getItem(itemPosition), itemPosition, getDelegate(holder.getHolderPosition()));
    }

    public void recycleViewHolder(final BaseQuickActionHolder holder) {
        super.onViewRecycled(holder);
        // Recycling goes through the same stored key, so the renderer that built the holder also
        // resets it.
        recycleWithDelegate(holder, getDelegate(holder.getHolderPosition()));
    }

    protected void bindItem(final View contentView,
                            final BaseQuickActionHolder holder,
                            final V item, final int itemPosition,
                            final ItemRenderer delegate) {
        // Every bound row gets this tag set to true, whether the item is accessible or not.
        contentView.setTag(R.id.tutorial_tag_key, true);
        // Accessible items go to the renderer's bindItem, all others to bindLocked.
        if (isItemAccessible(item)) {
            delegate.bindItem(contentView, holder, item, itemPosition);
        } else {
            delegate.bindLocked(contentView, holder, item, itemPosition);
        }

    }

    protected abstract boolean isItemAccessible(V item);

    protected void recycleWithDelegate(final BaseQuickActionHolder holder, ItemRenderer delegate) {
        delegate.resetHolder(holder);
    }

    private BaseQuickActionHolder createHolder(ViewGroup parent, int viewType) {
        ItemRenderer delegate = getDelegate(viewType);
        // The renderer wraps the subclass's item holder, and the result is then prepared by
        // initHolder with the same parent.
        BaseQuickActionHolder holder = (BaseQuickActionHolder) delegate.createHolder(parent, createItemHolder(parent, viewType));
        delegate.initHolder(holder, parent);
        return holder;
    }

    /**
     * Closes an open row before an item is opened or selected.
     */
    protected void prepareForItemAction() {
        clearSelection();
    }

    public boolean isSelectableType(QuickActionAdapter.QuickActionItem item) {
        return item instanceof ClickableMailHolder;
    }

    public V getItem(int itemPosition) {
        // Indexes the current list directly; an out-of-range position throws
        // IndexOutOfBoundsException.
        return mailMessages.get(itemPosition);
    }

    @Override
    public Object getItemKey(int position) {
        // The key is the boxed generated id, matching the stable ids.
        return getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Besides returning the key, this call creates the renderer for it, which later holder
        // creation and inflation depend on.
        int uniqueType = getDelegateType(position);
        ensureDelegate(position, uniqueType);
        return uniqueType;
    }

    protected abstract int getDelegateType(int position);

    private View inflateItemView(int uniqueType) {
        // Inflates the renderer's layout without attaching it to a parent.
        return inflater.inflate(getDelegate(uniqueType).getLayoutId(), null);
    }

    @Override
    public int getItemCount() {
        return mailMessages.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getGeneratedId();
    }

    /**
     * Returns ids of items whose class is paramClass or a subclass and whose id string appears in
     * items, in adapter order; for example items ["a", "x"] with only "a" present gives ["a"].
     */
    public <R> List<String> collectIds(Class<R> paramClass, List<String> items) {
        List<String> ids = new ArrayList<>();
        for (V e : this.mailMessages) {
            Class<?> pClass = e.getClass();
            if (paramClass.isAssignableFrom(pClass) && items.contains(e.getId().toString())) {
                ids.add(e.getId().toString());
            }
        }
        return ids;
    }

    public <R> List<R> collectItems(Class<R> paramClass, List<String> items) {
        List<R> list = new ArrayList<>();
        for (V e : this.mailMessages) {
            Class pClass = e.getClass();
            if (paramClass.isAssignableFrom(pClass) && items.contains(e.getId().toString())) {
                // The unchecked cast is backed by the isAssignableFrom check just above.
                list.add((R) e);
            }
        }
        return list;
    }

    public <R> R findFirst(Class<R> paramClass, String item) {
        List<R> list = this.collectItems(paramClass, Collections.singletonList(item));
        // Returns null when no item of that type has the given id.
        return !list.isEmpty() ? list.get(0) : null;
    }

    public <R> List<R> collectByType(Class<R> paramClass) {
        // Sized to the whole list, the largest possible result.
        List<R> list = new ArrayList<>(this.mailMessages.size());
        for (V e : this.mailMessages) {
            Class pClass = e.getClass();
            if (paramClass.isAssignableFrom(pClass)) {
                list.add((R) e);
            }
        }
        return list;
    }

    public int getSelectedWeight() {
        // Sums whatever MessageCountVisitor returns for each selected item; with nothing selected
        // the weight is 0.
        final MessageCountVisitor visitor = new MessageCountVisitor();
        int weight = 0;
        for (V selected : getSelectedItems()) {
            weight += selected.acceptVisitor(visitor);
        }
        return weight;
    }

    public void clearItems() {
        LOG.d("clear");
        // Only the item list is replaced; stateList keeps its entries and count.
        mailMessages = null;
        mailMessages = new ArrayList<>();
        notifyDataSetChanged();
    }

    private boolean selectionActive;

    @Override
    public void updateSelectionState(boolean selectionState, boolean notify) {
        // Redraws only when the flag actually flips and notify is true; the field is updated
        // either way, e.g. false to true with notify redraws, true to true does not.
        if (selectionActive ^ selectionState && notify) {
            notifyDataSetChanged();
        }
        this.selectionActive = selectionState;
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    private boolean selectAllActive;

    public boolean isAllSelected() {
        return selectAllActive;
    }

    private void setSelectAllActive(boolean selectAllActive) {
        this.selectAllActive = selectAllActive;
    }

    private boolean selectionMode;

    public void setSelectionMode(boolean active) {
        this.selectionMode = active;
        // The listener is told onSelectAll(false) on every call, even when active is true.
        listener.onSelectAll(false);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean enableSelection(StateList appliedState) {
        // The select-all flag is set before the restore and stays set even when restoreState
        // returns false.
        setSelectAllActive(true);
        return restoreState(appliedState);
    }

    public void applySelectionMode(boolean active) {
        setSelectionMode(active);
    }

    public List<String> getSelectedIds() {
        return stateList.collect(true);
    }

    public Serializable getSerializableState() {
        return stateList;
    }

    public boolean restoreState(StateList state) {
        // State is adopted only when the list is non-empty; the listener then hears a change from
        // 0 to the restored count.
        boolean result = mailMessages != null && !mailMessages.isEmpty();
        if (result) {
            this.stateList = state;
            selectionActive = true;
            listener.onSelectionChanged(0, stateList.mSelected, SelectionChangedReason.UNKNOWN, true);
        }
        return result;
    }

    public static class StateList implements Serializable {

        private static final long serialVersionUID = 4266066081849642002L;

        /**
         * A TreeMap keeps ids in string order, so collect returns them sorted.
         */
        private final TreeMap<String, MailViewState> mStateMap = new TreeMap<>();

        /**
         * Count of entries whose selected flag is true; select and remove keep it in step with the
         * map and clear resets it to 0.
         */
        private int mSelected;

        private interface EntryMapper<T> {

            public T map(Map.Entry<String, MailViewState> entry);
        }

        public List<String> collect(final boolean selected) {
            return mapEntries(new EntryMapper<String>() {

                @Override
                public String map(Map.Entry<String, MailViewState> entry) {
                    // Non-matching entries map to null, which mapEntries leaves out.
                    if (entry.getValue().selected == selected) {
                        return entry.getKey();
                    } else {
                        return null;
                    }
                }
            });
        }

        public int getSelectedCount() {
            return mSelected;
        }

        private <T> List<T> mapEntries(EntryMapper<T> mapper) {
            List<T> columns = new ArrayList<>();
            for (Map.Entry<String, MailViewState> entry : this.mStateMap.entrySet()) {
                T mapped = mapper.map(entry);
                if (mapped != null) {
                    columns.add(mapped);
                }
            }
            return columns;
        }

        public void select(String id, boolean selected) {
            MailViewState state = mStateMap.get(id);
            if (state == null) {
                state = new MailViewState();
            }

            // The count moves only on a real change: select("a", true) twice leaves it at 1, and
            // select on an unknown id with false stores an unselected entry without touching the
            // count.
            if (state.selected != selected) {
                mSelected += selected ? 1 : -1;
            }
            state.selected = selected;
            mStateMap.put(id, state);
        }

        public MailViewState get(String id) {
            return mStateMap.get(id);
        }

        public void clear() {
            mStateMap.clear();
            mSelected = 0;
        }

        public MailViewState remove(String id) {
            MailViewState state = mStateMap.remove(id);
            if (state != null) {
                // Removing a selected entry decrements the count; an unselected or missing one
                // leaves it unchanged.
                mSelected += state.selected ? -1 : 0;
            }
            return state;
        }

        public boolean isSelected(String id) {
            MailViewState state = mStateMap.get(id);
            return state != null && state.selected;
        }
    }

    static class MailViewState implements Serializable {

        private static final long serialVersionUID = -5445174656769432568L;

        boolean selected;
    }

    /**
     * Hook consulted only by setAllSelected; by default every item can be selected.
     */
    protected boolean isSelectable(V item) {
        return true;
    }

    public List<V> getSelectedItems() {
        List<V> list = new ArrayList<>();
        // Result follows list order; selected ids with no matching item in the list are skipped.
        for (V email : mailMessages) {
            if (this.stateList.isSelected(email.getId().toString())) {
                list.add(email);
            }
        }
        return list;
    }

    public void setClickListenerFactory(ActionClickListenerFactory mailbox) {
        this.mailbox = mailbox;
    }

    private ActionClickListenerFactory mailbox;

    public ActionClickListenerFactory getMailbox() {
        return mailbox;
    }

    public void setMailMessages(List<V> mailMessages) {
        // A null list throws here, because its size is read before the assignment.
        LOG.d("setMailMessages size = " + mailMessages.size() + ", current mMailItems size = " + this.mailMessages.size());
        this.mailMessages = mailMessages;
        // Stale selections are pruned before the redraw so rows and count agree.
        removeStaleSelections();
        notifyDataSetChanged();
    }

    private List<V> mailMessages = new ArrayList<>();

    /**
     * Example: selected {a, b} and a new list holding only a removes b, the count goes from 2 to
     * 1, and the listener gets (2, 1); no call is made when nothing was removed.
     */
    private void removeStaleSelections() {
        HashSet<String> ids = new HashSet<>();
        for (V email : this.mailMessages) {
            ids.add(email.getId().toString());
        }
        int oldCount = stateList.mSelected;
        List<String> selectedIds = stateList.collect(true);
        for (String id : selectedIds) {
            if (!ids.contains(id)) {
                stateList.remove(id.toString());
            }
        }
        int newCount = stateList.mSelected;
        if (oldCount != newCount) {
            listener.onSelectionChanged(oldCount, newCount, SelectionChangedReason.UNKNOWN, true);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public List<V> getMailMessages() {
        return mailMessages;
    }

    public void toggleSelectAll() {
        if (isAllSelected()) {
            unselectAll();
        } else {
            selectAll();
        }
    }

    public void toggleSelectionMode() {
        // Only when everything is selected and selection mode is on does this exit; any other
        // state selects all and turns selection mode on.
        if (isAllSelected() && isSelectionMode()) {
            unselectAll();
        } else {
            selectAll();
            setSelectionMode(true);
        }
    }

    public void selectAll() {
        selectAllInternal(true);
    }

    public void unselectAll() {
        selectAllInternal(false);
        // Unselecting all also leaves selection mode, which notifies the listener through
        // setSelectionMode.
        setSelectionMode(false);
    }

    private void selectAllInternal(boolean state) {
        // The old count is captured before the change so the listener receives the true
        // transition.
        int oldCount = stateList.mSelected;
        setAllSelected(state);
        notifyDataSetChanged();
        listener.onSelectionChanged(oldCount, stateList.mSelected, SelectionChangedReason.SELECT_UNSELECT_ALL, true);
    }

    public void setAllSelected(boolean selected) {
        setSelectAllActive(selected);
        // Selecting goes item by item through select2 with notify false, so no listener call is
        // made for each item; unselecting clears the map in one step.
        if (selected) {
            for (V item : mailMessages) {
                if (isSelectable(item)) {
                    select2(item, selected, false, SelectionChangedReason.SELECT_UNSELECT_ALL);
                }
            }
        } else {
            stateList.clear();
        }
    }

    public void select2(V item, boolean selected, boolean notify, SelectionChangedReason reason) {
        selectItem(item, selected, notify, true, reason);
    }

    public void selectItem(V item, boolean selected, boolean notify, boolean areContentsChanged, SelectionChangedReason reason) {
        // Items not in the current list, by equals, are ignored entirely.
        if (mailMessages.contains(item)) {
            int oldCount = stateList.mSelected;
            stateList.select(item.getId().toString(), selected);
            int newCount = stateList.mSelected;
            // Dropping from some selection to none also clears the select-all flag.
            if (oldCount != 0 && newCount == 0) {
                if (isAllSelected()) {
                    setSelectAllActive(false);
                }
            }

            if (notify) {
                // areContentsChanged decides whether the list is redrawn and is passed on to the
                // listener.
                if (areContentsChanged) {
                    notifyDataSetChanged();
                    listener.onSelectionChanged(oldCount, newCount, reason, true);
                } else {
                    listener.onSelectionChanged(oldCount, newCount, reason, false);
                }
            }
            // Runs even when notify is false, so a header redraw can still happen.
            notifySelectionChange(oldCount, newCount);
        }
    }

    protected OnMailItemSelectedListener getSelectionListener() {
        return listener;
    }

    @Override
    public int getSelectedCount() {
        return stateList.mSelected;
    }

    public void notifySelectionChange(int oldValue, int newValue) {
        final int position = findHeaderPosition();
        // Redraws only when a header item exists and the count crosses zero: 0 to 1 or 1 to 0
        // redraws, 1 to 2 does not.
        if (position > -1 && (oldValue == 0 || newValue == 0)) {
            notifyDataSetChanged();
        }
    }

    private int findHeaderPosition() {
        // Linear scan for the first item the header filter accepts; -1 when none does.
        for (int i = 0; i < mailMessages.size(); ++i) {
            if (headerFilter.accepts(mailMessages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rejects everything until setHeaderInfo supplies a filter, so findHeaderPosition returns -1
     * by default.
     */
    private MailItemFilter<V> headerFilter = new RejectAllFilter<V>();

    public final void setHeaderInfo(HeaderInfo headerInfo) {
        // Null header info returns to the reject-all filter.
        if (headerInfo == null) {
            headerFilter = new RejectAllFilter<V>();
        } else {
            headerFilter = createHeaderFilter(headerInfo);
        }
        notifyDataSetChanged();
    }

    protected abstract MailItemFilter<V> createHeaderFilter(HeaderInfo headerInfo);

    protected MailItemFilter<V> getHeaderFilter() {
        return headerFilter;
    }

    protected static class RejectAllFilter<T> implements MailItemFilter<T> {

        @Override
        public boolean accepts(T element) {
            return false;
        }
    }

    public interface MailItemFilter<T> {

        boolean accepts(T element);
    }
}
