/*
 * Builds one flat list for a RecyclerView out of a root adapter's items and the items of child
 * adapters, each child's items placed at the slots its PositionStrategy selects. Every entry
 * carries its set's type (0 for the root), its position within its own adapter and its key; the
 * RecyclerView reads entries through getItemAt and getCount. Each set is a DataSetEntry observing
 * its adapter: root changes are merged by key and then every active child set is placed again,
 * while a child change re-places only that set. Each change is then forwarded to the observers
 * added through registerObserver. addStrategy only registers a set; its items enter the list
 * through recalculate, rebuildAll or a change reported by its adapter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "StrategyPositionConverter")
public class StrategyPositionConverter implements ItemsProvider {
    public static final Log LOG = Log.getLog(StrategyPositionConverter.class);

    /**
     * Child sets only, at most one per type, ordered by compareWith; the root is kept apart in
     * rootObserver.
     */
    private final SortedSet<DataSetEntry> sortedObservers = new TreeSet<>();
    /**
     * The list shown, in display order; entries are told apart by getType, where 0 marks the
     * root's entries.
     */
    private final List<AdapterPositionInfo<? extends Comparable>> mixedDataSet = new ArrayList<>();
    /**
     * Outside observers, notified after each change has been applied to the mixed list.
     */
    private final List<RecyclerView.AdapterDataObserver> dataObservers = new ArrayList<>();
    private final Comparator<AdapterPositionInfo<? extends Comparable>> infoComparator = new InfoComparator();
    private final Comparator<AdapterPositionInfo<? extends Comparable>> reverseInfoComparator = new ReverseInfoComparator();
    private final StrategyItemFactory infoFactory;
    private final DataSetEntry rootObserver;

    public StrategyPositionConverter(KeyProvider<? extends ItemActionListener, ? extends Comparable> rootAdapter,
                                     StrategyItemFactory infoFactory) {
        this.infoFactory = infoFactory;

        // Type 0 is what insertEntries counts as a root entry when computing shift; the root
        // starts with all its items appended in adapter order.
        rootObserver = new ReverseMergingObserver(rootAdapter, 0);
        rootObserver.register();
        addAllFrom(rootObserver);
    }

    /**
     * A later call with the same type replaces the earlier set.
     */
    public void addStrategy(int type,
                           KeyProvider<? extends ItemActionListener, ? extends Comparable> childAdapter,
                           PositionStrategy selectionController) {
        DataSetEntry observer = createEntry(selectionController, childAdapter, type);
        registerSet(observer);
    }

    int getCount() {
        return mixedDataSet.size();
    }

    /**
     * Re-places only sets whose selection is active; the root's entries are left as they are.
     */
    void rebuildAll() {
        refreshAll(sortedObservers);
    }

    /**
     * Adds each child set's items in sortedObservers order, without first dropping items a set has
     * already placed.
     */
    public void recalculate() {
        attachAll(sortedObservers);
    }

    /**
     * Drops every child set's entries; the root's entries stay, since the root is not in
     * sortedObservers.
     */
    void reset() {
        for (DataSetEntry dataSetEntry : sortedObservers) {
            removeEntries(dataSetEntry);
        }
    }

    private void registerSet(DataSetEntry observer) {
        // remove previously added observers for same position if exists
        for (Iterator<DataSetEntry> iter = sortedObservers.iterator(); iter.hasNext(); ) {
            DataSetEntry dataSetEntry = iter.next();
            if (dataSetEntry.getPosition() == observer.getPosition()) {
                iter.remove();
                // The replaced set stops observing its adapter, so its changes no longer reach the
                // list.
                dataSetEntry.unregister();
                break;
            }
        }
        // The TreeSet treats two sets of the same type as equal, because compareWith returns 0, so
        // without the removal above add would return false and the new set would never be
        // registered.
        boolean isAdded = sortedObservers.add(observer);
        if (isAdded) {
            observer.register();
        }
    }

    private void attachAll(SortedSet<DataSetEntry> sortedObservers) {
        for (DataSetEntry entry : sortedObservers) {
            insertEntries(entry);
        }
    }

    /**
     * Each selected slot in turn, lowest first, takes the adapter's next item, so the n-th slot
     * filled shows item n. With root entries R0 to R5 and slots 2 and 5: at j = 2 shift is 2 and
     * slot 2 minus 0 placed items matches, so item 0 goes to index 2; the child entry does not
     * raise shift, and at j = 5 shift is 4 and slot 5 minus 1 matches, giving R0 R1 C0 R2 R3 C1 R4
     * R5.
     */
    private void insertEntries(DataSetEntry entry) {
        KeyProvider adapter = entry.getAdapter();
        PositionStrategy selection = entry.getSelection();
        int adapterType = entry.getPosition();
        List<Integer> selectedPositions = selection.findSelectedPositions(adapter);
        // Sorted so the slots can be filled in one pass down the list.
        Collections.sort(selectedPositions);
        int rootAdapterCount = rootObserver.getAdapter().getItemCount();
        // With fewer root items than the strategy wants placed, nothing of this set is inserted.
        if (rootAdapterCount < selection.getSelectedCount()) {
            return;
        }
        int i = 0;

        // number of root entries passed so far
        int shift = 0;
        for (int j = 0;
             (selection.isSelectionEnabled() && j < selectedPositions.size()) ||
                     j < mixedDataSet.size() && i < selectedPositions.size() ;j++) {
            int selectedPosition = selectedPositions.get(i);
            // A slot at or past the root's end, counted together with the items already placed, is
            // appended at the tail if the strategy allows it; with 6 root items, slot 8 for item 2
            // gives 8 >= 6 + 2 and is appended.
            if (selectedPosition >= rootAdapterCount + i && selection.isSelectable(i, rootAdapterCount)) {
                mixedDataSet.add(infoFactory.create(adapter, i, adapterType, adapter.getKey(i)));
                i++;
            } else if (selectedPosition == 0) {
                mixedDataSet.add(j, infoFactory.create(adapter, i, adapterType, adapter.getKey(i)));
                i++;
            } else if (selectedPosition - i == shift) {
                mixedDataSet.add(j, infoFactory.create(adapter, i, adapterType, adapter.getKey(i)));
                i++;
            }
            // Only root entries advance shift, so slots are counted in root items and entries of
            // other child sets already in the list do not move them.
            if (j < mixedDataSet.size() && mixedDataSet.get(j).getType() == 0) {
                shift++;
            }
        }
    }

    private void dispatchChanged() {
        for (RecyclerView.AdapterDataObserver observer : dataObservers) {
            observer.onChanged();
        }
    }

    private void dispatchRangeChanged(int positionStart, int itemCount) {
        for (RecyclerView.AdapterDataObserver observer : dataObservers) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }
    }

    private void refreshAll(SortedSet<DataSetEntry> sortedObservers) {
        for (DataSetEntry entry : sortedObservers) {
            refreshSet(entry);
        }
    }

    private void refreshSet(DataSetEntry entry) {
        // A set whose selection is inactive keeps whatever it placed before.
        if (entry.getSelection().isSelectionActive()) {
            removeEntries(entry);
            insertEntries(entry);
        }
    }

    private void removeEntries(DataSetEntry entry) {
        // Collected first and removed afterwards, because removing inside the for-each loop would
        // throw ConcurrentModificationException.
        List<AdapterPositionInfo<? extends Comparable>> entries = new ArrayList<>();
        for (AdapterPositionInfo<? extends Comparable> info : mixedDataSet) {
            if (info.getType() == entry.getPosition()) {
                entries.add(info);
            }
        }
        mixedDataSet.removeAll(entries);
    }

    /**
     * Removes the set's first entry at relative position at and shifts the set's later entries
     * down by one; relative positions 0 1 2 3 with at = 1 leave 0 1 2. If no such entry exists,
     * nothing is renumbered.
     */
    private void removeEntryAt(DataSetEntry dataSetEntry, int at) {
        int i = 0;
        while (i < mixedDataSet.size()) {
            AdapterPositionInfo info = mixedDataSet.get(i++);
            if (info.getType() == dataSetEntry.getPosition() && info.getRelativePosition() == at) {
                mixedDataSet.remove(info);
                // Steps back so the second loop starts at the entry that slid into the removed
                // entry's index.
                i--;
                break;
            }
        }
        while (i < mixedDataSet.size()) {
            AdapterPositionInfo info = mixedDataSet.get(i++);
            if (info.getType() == dataSetEntry.getPosition()) {
                info.setRelativePosition(info.getRelativePosition() - 1);
            }
        }
    }

    /**
     * Appends at the tail in adapter order with no merge; used to fill the list from the root.
     */
    private void addAllFrom(DataSetEntry entry) {
        KeyProvider adapter = entry.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AdapterPositionInfo info = infoFactory.create(adapter, i, entry.getPosition(), adapter.getKey(i));
            mixedDataSet.add(info);
        }
    }

    private DataSetEntry createEntry(PositionStrategy selectionController,
                                     KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter,
                                     int adapterType) {
        DataSetEntry entry;
        // These two strategy kinds get a set that merges by key on each change; every other
        // strategy gets a set that just places its entries again.
        if (selectionController instanceof MergedSelectionController || selectionController instanceof AdPositionsFilter) {
            entry = new MergingObserver(adapter, adapterType);
        } else {
            entry = new ImmediateObserver(adapter, adapterType);
        }

        entry.setSelection(selectionController);
        return entry;
    }

    @Override
    public AdapterPositionInfo getItemAt(int position) {
        // An index outside 0 to getCount() - 1 throws from the ArrayList.
        return mixedDataSet.get(position);
    }

    @Override
    public void registerObserver(RecyclerView.AdapterDataObserver dataObserver) {
        dataObservers.add(dataObserver);
    }

    @Override
    public void unregisterObserver(RecyclerView.AdapterDataObserver dataObserver) {
        dataObservers.remove(dataObserver);
    }

    @Override
    public void onStart() {
        // Stops all traffic: outside observers are dropped and the root and every child set stop
        // observing their adapters; nothing in this class registers them again except registerSet
        // for a new set.
        dataObservers.clear();
        rootObserver.unregister();
        for (DataSetEntry dataSetEntry : sortedObservers) {
            dataSetEntry.unregister();
        }
    }

    @Override
    public String toString() {
        return "StrategyPositionConverter{" +
                "mMixedDataSet=" + mixedDataSet +
                '}';
    }

    /**
     * Wraps an adapter and passes every call through, adding getKey, the identity the mergers
     * compare; registering an observer on the wrapper registers it on the wrapped adapter, which
     * is how each DataSetEntry hears the real adapter's changes.
     */
    public static abstract class KeyProvider<T extends RecyclerView.ViewHolder, U extends Comparable<U>> extends RecyclerView.Adapter<T> {
        private final RecyclerView.Adapter<T> adapter;

        public KeyProvider(RecyclerView.Adapter<T> adapter) {
            this.adapter = adapter;
        }

        public RecyclerView.Adapter<T> getAdapter() {
            return adapter;
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onBindViewHolder(T holder, int position) {
            adapter.onBindViewHolder(holder, position);
        }

        public abstract U getKey(int position);
    }

    public static class DefaultKeyProvider extends KeyProvider {
        public DefaultKeyProvider(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public Comparable getKey(int position) {
            // The long item id is boxed to a Long.
            return (Comparable) getAdapter().getItemId(position);
        }
    }

    /**
     * Same order as InfoComparator with the arguments swapped, so it runs the other way; the
     * root's merger uses it and the child mergers use InfoComparator.
     */
    private static class ReverseInfoComparator implements Serializable, Comparator<AdapterPositionInfo<? extends Comparable>> {
        private static final long serialVersionUID = -473127865086212340L;

        @Override
        public int compare(AdapterPositionInfo<? extends Comparable> lhs, AdapterPositionInfo<? extends Comparable> rhs) {
            return ((AdapterPositionInfo) rhs).compareIds(lhs);
        }
    }

    private static class InfoComparator implements Serializable, Comparator<AdapterPositionInfo<? extends Comparable>> {
        private static final long serialVersionUID = -7208441924081205185L;

        @Override
        public int compare(AdapterPositionInfo<? extends Comparable> lhs, AdapterPositionInfo<? extends Comparable> rhs) {
            return ((AdapterPositionInfo) lhs).compareIds(rhs);
        }
    }

    /**
     * On any change, places its set again if the selection is active; a range change is forwarded
     * with the range as given, every other change as a full change.
     */
    private class ImmediateObserver extends DataSetEntry {

        ImmediateObserver(KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter, int type) {
            super(adapter, type);
        }

        @Override
        public void onChanged() {
            refreshSet(this);
            dispatchChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshSet(this);
            dispatchRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshSet(this);
            dispatchChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshSet(this);
            dispatchChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshSet(this);
            dispatchChanged();
        }

    }

    private class ReverseMergingObserver extends DataSetEntry {
        /**
         * Merger over the root's entries in reverse key order, writing into the shared mixed list
         * through MergerCallback.
         */
        private final ContentMerger<?, AdapterPositionInfo<? extends Comparable>> merger = new ContentMerger<>(true, true, new
                MergerCallback(this, reverseInfoComparator));

        ReverseMergingObserver(KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter, int type) {
            super(adapter, type);
        }

        /**
         * An empty mixed list is refilled from the adapter before the merge, entries whose items
         * left are removed before it too, and rebuildAll comes last so active child sets are
         * placed again among the root's new entries and the root's new count.
         */
        private void update() {
            List<AdapterPositionInfo<? extends Comparable>> entries = createEntries(infoFactory);
            // An empty adapter clears the list down to entries of type 2.
            if (entries.isEmpty()) {
               removeNonHeaderEntries();
            }
            if (mixedDataSet.isEmpty()) {
                addAllFrom(this);
            }
            removeLeftEntries(entries);
            merger.merge(entries);
            rebuildAll();
        }

        /**
         * Drops the entries whose items left the adapter, one for each time their key is held fewer
         * times now. The merge finds left entries only through the order of the keys, which the
         * list's order need not follow (letters by date with keys of another order, two items of
         * one key): the entries it missed stayed, the count above the adapter's.
         */
        private void removeLeftEntries(List<AdapterPositionInfo<? extends Comparable>> entries) {
            // With adapter keys A B B and root entries A B B B C, the counts are A 1 and B 2; the
            // walk keeps A and the first two Bs and drops the third B and C.
            Map<Object, Integer> held = new HashMap<>();
            for (AdapterPositionInfo<? extends Comparable> info : entries) {
                Integer count = held.get(info.getId());
                held.put(info.getId(), count == null ? 1 : count + 1);
            }
            Iterator<AdapterPositionInfo<? extends Comparable>> iter = mixedDataSet.iterator();
            while (iter.hasNext()) {
                AdapterPositionInfo<? extends Comparable> info = iter.next();
                // Only the root's own entries are checked; child entries pass through.
                if (info.getType() == getPosition()) {
                    Integer count = held.get(info.getId());
                    if (count == null || count == 0) {
                        iter.remove();
                    } else {
                        held.put(info.getId(), count - 1);
                    }
                }
            }
        }

        // keeps only entries of type 2
        private void removeNonHeaderEntries() {
            Iterator<AdapterPositionInfo<? extends Comparable>> iter = mixedDataSet.iterator();
            while (iter.hasNext()) {
                AdapterPositionInfo info = iter.next();
                if (info.getType() != 2) {
                    iter.remove();
                }
            }
        }

        @Override
        public void onChanged() {
            update();
            dispatchChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
            dispatchRangeChanged(positionStart, itemCount);
        }

        /**
         * Inserts, removes and moves get the same full update and full change as onChanged.
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    private class MergingObserver extends DataSetEntry {
        /**
         * Like the root's merger, but in forward key order and over this set's entries only.
         */
        private final ContentMerger<?, AdapterPositionInfo<? extends Comparable>> merger = new ContentMerger<>(true, true, new
                MergerCallback(this, infoComparator));

        MergingObserver(KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter, int type) {
            super(adapter, type);
        }

        /**
         * This set's merged entries are then dropped and placed again by its strategy, so their
         * final places come from insertEntries.
         */
        private void update() {
            List<AdapterPositionInfo<? extends Comparable>> entries = createEntries(infoFactory);
            merger.merge(entries);

            removeEntries(this);
            insertEntries(this);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            update();
            dispatchChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
            dispatchRangeChanged(positionStart, itemCount);
            dispatchChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Handled without a merge. The entries of the removed range are dropped and later
            // entries of this set are renumbered.
            for (int k = 0; k < itemCount; k++) {
                // The start stays the same on every pass because the previous removal renumbered
                // the range's next item down to it; with items 0 to 3, start 1 and count 2 remove
                // old items 1 and 2 and leave old item 3 as item 1.
                removeEntryAt(this, positionStart);
            }
            dispatchChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    /**
     * Lets ContentMerger work on the shared mixed list for one set: other sets' entries count as
     * skippable, and the range handed out is always the whole live list.
     */
    private class MergerCallback extends ContentMerger.MergeAdapter<Object, AdapterPositionInfo<? extends Comparable>> {
        private DataSetEntry entry;

        MergerCallback(DataSetEntry entry, Comparator<AdapterPositionInfo<? extends Comparable>> comparator) {
            super(comparator);
            this.entry = entry;
        }

        @Override
        public long getTotalCount() {
            // The whole list, other sets' entries included.
            return mixedDataSet.size();
        }

        @Override
        public ContentMerger.Range getRange() {
            return ContentMerger.Range.ENTITY;
        }

        @Override
        public List<AdapterPositionInfo<? extends Comparable>> getRangeByEntities(AdapterPositionInfo<? extends Comparable>
                                                                                          start, AdapterPositionInfo<? extends Comparable>
                                                                                          end, List<AdapterPositionInfo<? extends Comparable>> entries) {
            return mixedDataSet;
        }

        @Override
        public boolean isSkippable(AdapterPositionInfo t) {
            return t.getType() != entry.getPosition();
        }

        /**
         * Walks from the head, removing this set's entries that order before maxEntity, or all of
         * them when it is null, and stops at the first that does not; skipped entries never stop
         * the walk. Returns how many were removed.
         */
        @Override
        public int removeTopEntity(AdapterPositionInfo<? extends Comparable> maxEntity) {
            int count = 0;
            ListIterator<AdapterPositionInfo<? extends Comparable>> iterator = mixedDataSet.listIterator();
            while (iterator.hasNext()) {
                AdapterPositionInfo next = iterator.next();
                if (isSkippable(next)) {
                    continue;
                }
                if (maxEntity == null || getComparator().compare(next, maxEntity) < 0) {
                    iterator.remove();
                    count++;
                } else {
                    break;
                }
            }
            return count;
        }

        /**
         * Mirror of removeTopEntity from the tail: removes this set's entries ordering after
         * minEntity, or all of them when it is null.
         */
        @Override
        public int removeBottomEntity(AdapterPositionInfo<? extends Comparable> minEntity) {
            int count = 0;
            ListIterator<AdapterPositionInfo<? extends Comparable>> reverseIterator = mixedDataSet.listIterator(mixedDataSet.size());
            while (reverseIterator.hasPrevious()) {
                AdapterPositionInfo entity = reverseIterator.previous();
                if (isSkippable(entity)) {
                    continue;
                }
                if (minEntity == null || getComparator().compare(entity, minEntity) > 0) {
                    reverseIterator.remove();
                    count++;
                } else {
                    break;
                }
            }
            return count;
        }

        @Override
        public void onItemChanged(AdapterPositionInfo entity, AdapterPositionInfo updateRelativePosition, int at) {
            // at is taken as an index into the whole mixed list, and only the relative position is
            // copied from the new entity.
            mixedDataSet.get(at).setRelativePosition(entity.getRelativePosition());
        }
    }

    /**
     * An observer of one adapter, together with the set's type and its strategy; the TreeSet
     * orders sets by compareWith.
     */
    private static abstract class DataSetEntry extends RecyclerView.AdapterDataObserver implements Comparable {
        private final KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter;
        /**
         * The set's type: stored on each of its entries and matched against getType.
         */
        private final int position;
        private PositionStrategy selection;

        DataSetEntry(KeyProvider<? extends ItemActionListener, ? extends Comparable> adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public int compareTo(Object another) {
            return compareWith((StrategyPositionConverter.DataSetEntry) another);
        }

        public void register() {
            adapter.registerAdapterDataObserver(this);
        }

        public void unregister() {
            adapter.unregisterAdapterDataObserver(this);
        }

        public void setSelection(PositionStrategy selection) {
            this.selection = selection;
        }

        public boolean hasSelection() {
            return selection != null;
        }

        public List<AdapterPositionInfo<? extends Comparable>> createEntries(StrategyItemFactory infoFactory) {
            List<AdapterPositionInfo<? extends Comparable>> entries = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                entries.add(infoFactory.create(adapter, i, position, adapter.getKey(i)));
            }

            return entries;
        }

        public KeyProvider<? extends ItemActionListener, ? extends Comparable> getAdapter() {
            return adapter;
        }

        public PositionStrategy getSelection() {
            return selection;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StrategyPositionConverter.DataSetEntry)) return false;

            StrategyPositionConverter.DataSetEntry that = (StrategyPositionConverter.DataSetEntry) o;

            if (!adapter.equals(that.adapter)) return false;
            if (!selection.equals(that.selection)) return false;
            return position == that.position;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + adapter.hashCode();
            result = 31 * result + selection.hashCode();
            result = 31 * result + position;
            return result;
        }

        /**
         * Sets of the same type compare equal; otherwise sets without a selection come first, then
         * inactive before active, then the higher type first. Active types 3 and 1 with inactive
         * type 5 run 5, 3, 1 in attachAll and refreshAll.
         */
        public int compareWith(StrategyPositionConverter.DataSetEntry another) {
            if (position == another.position) {
                return 0;
            }
            if (hasSelection() != another.hasSelection()) {
                return hasSelection() ? 1 : -1;
            }
            if (hasSelection() && selection.isSelectionActive() != another.selection.isSelectionActive()) {
                return selection.isSelectionActive() ? 1 : -1;
            }
            return another.position - position;
        }
    }
}
