/*
 * Pages through mail messages with one fragment per page, backed by an endless RecyclerView
 * adapter. It can add an extra page for the current header when that header is missing from the
 * loaded list, and a last PendingFragment page while more items can be appended. Page positions
 * map to data positions through currentHeaderIndex, which getCount, getHeaderAt and getItemId all
 * depend on. The index is recomputed when the header changes or the wrapped adapter reports a full
 * change. Fragment removal is deferred: destroyed fragments are queued, re-instantiated ones are
 * unqueued, and the queue is committed in finishUpdate, where any notifyDataSetChanged held during
 * the update is replayed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.DescriptionVisitor;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.PendingFragment;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EndlessViewPagerAdapter", logLevel = Level.V)
public class EndlessViewPagerAdapter extends FragmentPagerAdapter {
    private final static Log log = Log.getLog(EndlessViewPagerAdapter.class);

    private final FragmentManager fragmentManager;
    private final Context context;

    /**
     * Endless adapter, wraps baseAdapter and implements loading of the next items
     */
    private final EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> endlessAdapter;

    /**
     * Detects when page is on last and special ProgressBar Fragment should be shown
     */
    private final PositionListener loadMoreDecoration;

    /**
     * Flag, set in startUpdate and removed in finishUpdate. If any notifyDataSetChanged called when
     * this flag is set, it doesn't go to parent, but stores in {@link #pendingNotify}
     */
    private boolean updating;

    /**
     * Flag, saves notifyDataSetChanged call. Latest notifyDataSetChanged should process when
     * updating is complete, so this flag is needed
     */
    private boolean pendingNotify;

    /**
     * Keeps fragments in the order they were queued and ignores repeats of the same fragment.
     */
    private final Set<Fragment> fragmentsToRemove = new LinkedHashSet<>();
    /**
     * Header of the message being shown; it may be absent from the loaded list, in which case it
     * gets its own page.
     */
    @Nullable
    private HeaderInfo currentHeader;
    /**
     * The RecyclerView observer is registered only while at least one pager observer is
     * registered.
     */
    private int observerCount = 0;
    /**
     * -1 when there is no header or the header is already in the list; otherwise the page where
     * the header is inserted.
     */
    private int currentHeaderIndex = 0;

    /**
     * Only full onChanged notifications recompute the header page; the range callbacks keep
     * AdapterDataObserver's empty defaults.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            currentHeaderIndex = computeHeaderIndex();
            notifyDataSetChanged();
        }
    };

    public EndlessViewPagerAdapter(Context context,
                                   FragmentManager fragmentManager,
                                   HeaderInfo currentHeader,
                                   BaseMailMessagesAdapter<?, ?> baseMailMessagesAdapter,
                                   PositionListener.ActionListener loadingListener) {
        super(fragmentManager);
        this.context = context.getApplicationContext();
        this.fragmentManager = fragmentManager;
        // The endless adapter wraps a banner wrapper around the mail adapter, while the decoration
        // checks the plain mail adapter for emptiness.
        endlessAdapter = new EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>>(context, new BannersAdapterWrapper(baseMailMessagesAdapter), baseMailMessagesAdapter);
        loadMoreDecoration = new EndlessLoadingDecoration(endlessAdapter, baseMailMessagesAdapter, loadingListener);
        this.currentHeader = currentHeader;
        // Computed last because it reads the endless adapter built above.
        currentHeaderIndex = computeHeaderIndex();
    }

    /**
     * Same tag form that FragmentPagerAdapter gives the fragments it adds, so the fragment for a
     * container and item id can be found.
     */
    public String makeFragmentTag(int viewResId, long index) {
        return "android:switcher:" + viewResId + ":" + index;
    }

    public void setHeader(HeaderInfo header) {
        currentHeader = header;
        int currentHeaderIndexCached = currentHeaderIndex;
        currentHeaderIndex = computeHeaderIndex();
        // A header change that leaves the page index the same sends no notification.
        if (currentHeaderIndexCached != currentHeaderIndex) {
            notifyDataSetChanged();
        }
    }

    public HeaderInfo getHeaderAt(int position) {
        if (position >= getHeadersCount() || position < 0) {
            throw new IllegalArgumentException("Check that 0<=position position < getHeadersCount(), " +
                    "position = " + position + ", " +
                    "isKeepOnAppending = " + endlessAdapter.isKeepOnAppending() + ", " +
                    "count = " + getCount() + ", " +
                    "getCurrentHeaderIndex: " + currentHeaderIndex + ", " +
                    "getCurrentHeaderPosition: " + getCurrentHeaderPosition());
        }

        // The inserted header page returns the header itself instead of reading the adapter.
        if (currentHeaderIndex == position && currentHeader != null) {
            return currentHeader;
        }

        int wrappedPosition = toDataPosition(position);

        BaseMailMessagesAdapter<?, ?> adapter = endlessAdapter.getWrappedAdapter();

        VisitableEntity item;
        // On an out-of-bounds index, the state is reported and the first item is used instead.
        try {
            item = adapter.getItem(wrappedPosition);
        } catch (IndexOutOfBoundsException ex) {
            String mailMessages = DescriptionVisitor.describeAll(adapter.getMailMessages());
            AsserterFactory.create(context, "ViewPagerAdapterIndexOutOfBounds")
                    .report("IndexOutOfBoundsException while getting item view type",
                            Messages.joined(Messages.of("Absolute position: " + position),
                                    Messages.of("Wrapped position: " + wrappedPosition),
                                    Messages.of("Current header index: " + currentHeaderIndex),
                                    Messages.of("Mails adapter state: " + mailMessages),
                                    Messages.forApplication(context)));
            item = adapter.getItem(0);
        }

        if (item instanceof MailMessage) {
            return HeaderInfoFactory.fromMailMessage((MailMessage) item);
        } else if (item instanceof MailThreadRepresentation) {
            return HeaderInfoFactory.fromThread((MailThreadRepresentation) item);
        }

        // Only MailMessage and MailThreadRepresentation items can become headers.
        throw new RuntimeException("Unknown viewpager item");
    }

    public int getHeadersCount() {
        int count = getCount();
        // The pending page is excluded while appending.
        return endlessAdapter.isKeepOnAppending() ? count - 1 : count;
    }

    public int getCurrentHeaderPosition() {
        return findPositionOf(getCurrentMailMessageId());
    }

    public @Nullable String getCurrentMailMessageId() {
        return currentHeader == null ? null : currentHeader.getMailMessageId();
    }

    /**
     * Linear scan that builds the header of every page; returns -1 when the id is not found or is
     * null.
     */
    public int findPositionOf(String mailMessageId) {
        for (int i = 0; i < getHeadersCount(); i++) {
            HeaderInfo headerInfo = getHeaderAt(i);
            if (headerInfo.getMailMessageId().equals(mailMessageId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        // Creating a page also reports its data position to the decoration, so reaching pages near
        // the end can trigger loading.
        loadMoreDecoration.onItemPosition(toDataPosition(position));
        // While appending, the last page is a placeholder.
        if (endlessAdapter.isKeepOnAppending() && isPendingPosition(position)) {
            log.d("getItem, position = " + position + " PendingMailViewFragment");
            return new PendingFragment();
        }
        log.d("getItem, position = " + position);
        return MailViewFragment.newInstance(getHeaderAt(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        log.d("setPrimaryItem");

        int dataPosition = toDataPosition(position);
        // Landing on the last page tells the listener that appending is on; for the decoration
        // this forces the next check to show loading.
        if (isPendingPosition(position)) {
            EndlessAdapter.KeepOnAppendingListener listener = endlessAdapter.getKeepOnAppendingListener();
            if (listener != null) {
                listener.onKeepOnAppendingChanged(true);
            }
        }

        loadMoreDecoration.onItemPosition(dataPosition);

        // Only a resumed MailViewFragment is told its content has been measured.
        if (object instanceof MailViewFragment) {
            MailViewFragment mailViewFragment = (MailViewFragment) object;
            if (mailViewFragment.isResumed()) {
                mailViewFragment.onContentMeasured();
            }
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        log.d("setPrimaryItem");
    }

    /**
     * True for the last page whatever the appending state; callers check appending themselves.
     */
    private boolean isPendingPosition(int position) {
        return position == getCount() - 1;
    }

    /**
     * For example, with the header inserted at page 3: pages 0 to 2 map to data 0 to 2, and page 4
     * maps to data 3. Page 3 itself is answered by getHeaderAt before this mapping is used.
     */
    public int toDataPosition(int position) {
        return (currentHeaderIndex != -1 && position >= currentHeaderIndex)
                ? position - 1
                : position;
    }

    /**
     * Returns the page index at which the current header has to be inserted,
     * or -1 if it is already in the list.
     */
    private int computeHeaderIndex() {
        // With no header, no page is inserted.
        if (currentHeader == null) return -1;
        // An empty list, or one holding only the footer, puts the header on page 0.
        if (endlessAdapter.getItemCount() == 0
                || endlessAdapter.getItemCount() == 1 && endlessAdapter.isKeepOnAppending()) {
            return 0;
        }
        List<? extends MailItem> mailItems = endlessAdapter.getWrappedAdapter().collectByType(MailItem.class);
        int index = findHeaderIndex(mailItems, currentHeader);
        // A found header needs no page. Otherwise the insertion point is decoded, e.g. a search
        // result of -4 gives page 3.
        return index >= 0 ? -1 : ~index;
    }

    /**
     * The comparator reverses string order of message ids, so the items must be sorted by id in
     * descending order for the binary search to work.
     */
    public static int findHeaderIndex(List<? extends MailItem> items, HeaderInfo headerInfo) {
        return Collections.binarySearch(items, headerInfo, new Comparator<MailMessageId>() {
            @Override
            public int compare(MailMessageId o1, MailMessageId o2) {
                return compareIds(o1, o2);
            }

            public int compareIds(MailMessageId entity1, MailMessageId entity2) {
                return entity2.getMailMessageId().compareTo(entity1.getMailMessageId());
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // Pending fragments are always recreated.
        if (object instanceof PendingFragment) {
            return POSITION_NONE;
        }
        MailViewFragment fragment = (MailViewFragment) object;
        // A mail fragment stays at the page of its message id, or is dropped if that id is gone.
        int byMailMessageId = findPositionOf(fragment.getHeaderInfo().getMailMessageId());
        return byMailMessageId == -1 ? POSITION_NONE : byMailMessageId;
    }

    @Override
    public int getCount() {
        // One extra page is counted while the header is inserted.
        return currentHeaderIndex == -1 ? endlessAdapter.getItemCount() : endlessAdapter.getItemCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        log.d("getItemId, position" + position);

        // The pending page has the fixed id -2. Other pages use the hash of the message id, so a
        // message keeps its fragment tag when its page moves.
        final long pendingId = -2;
        if (endlessAdapter.isKeepOnAppending() && isPendingPosition(position)) {
            return pendingId;
        }

        HeaderInfo headerInfo = getHeaderAt(position);
        return headerInfo.getMailMessageId().hashCode();
    }

    public EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> getEndlessAdapter() {
        return endlessAdapter;
    }

    public void resetState() {
        endlessAdapter.reset();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // While set, notifyDataSetChanged is held until finishUpdate.
        updating = true;
        super.startUpdate(container);
    }

    @Override
    public void startUpdate(View container) {
        updating = true;
        super.startUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The parent only detaches the fragment; queuing it here makes finishUpdate remove it from
        // the manager.
        queueForDestruction((Fragment) object);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        super.destroyItem(view, position, object);
        queueForDestruction((Fragment) object);
    }

    private void queueForDestruction(Fragment fragment) {
        log.d("destroyItem, object = " + fragment);
        fragmentsToRemove.add(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        removeQueuedFragments();
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
        removeQueuedFragments();
    }

    private void removeQueuedFragments() {
        // If the manager is destroyed, nothing is removed, and updating and pendingNotify keep
        // their values.
        if (fragmentManager.isDestroyed()) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment object : fragmentsToRemove) {
            transaction.remove(object);
            log.d("finishUpdate, remove fragment from fragment manager, fragment = " + object);
        }
        fragmentsToRemove.clear();
        // Committing with state loss allowed lets removal run after state has been saved;
        // executing pending transactions applies it before a held notify is replayed.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        updating = false;
        // Replays the notification that was held during the update.
        if (pendingNotify) {
            pendingNotify = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // A fragment brought back in the same update is taken off the removal queue, looked up by
        // the tag built from the container id and item id.
        removeFromDestroyList(container, position);
        return object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Object object = super.instantiateItem(container, position);
        removeFromDestroyList(container, position);
        return object;
    }

    private void removeFromDestroyList(View container, int position) {
        // The tag is built with this adapter's getItemId, so it follows the same ids used when the
        // fragment was added.
        String tag = makeFragmentTag(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            log.d("deleteFromDestroyList, object = " + fragment);
            fragmentsToRemove.remove(fragment);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        log.d("notifyDataSetChanged, count = " + getCount());
        if (updating) {
            pendingNotify = true;
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The first pager observer starts listening to the endless adapter.
        if (observerCount == 0) {
            endlessAdapter.registerAdapterDataObserver(dataObserver);
        }
        observerCount++;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        observerCount--;
        // Listening stops when the last pager observer is removed.
        if (observerCount == 0) {
            endlessAdapter.unregisterAdapterDataObserver(dataObserver);
        }
    }
}
