/*
 * Listens to the changes of one mail list sync. onSyncStarted empties the collected list, and
 * onItemInserted keeps each unread letter that is inserted. onSyncFinished takes a copy and
 * empties the list. For a background request with filters present, it then raises a new mail push
 * for each letter that isNotified passes. Filters arrive through applyFilters or onAccessorLoaded
 * into a volatile field, so another thread may set them. Deletions and changes are ignored, so a
 * letter that turns unread through a change gets no notification.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.database.InsertPosition;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.NotificationHandler;

/**
 * Collects the unread letters a background sync brings in and, when the sync ends, notifies the
 * user of those the push filters let through: with the folder filter on, a folder whose filter
 * item is off stays silent. Until the filters are loaded nothing is notified.
 */
@LogConfig(logLevel = Level.D, logTag = "FilteringChangesCache")
public class FilteringChangesCache implements ChangesCache<MailMessage>, SyncObserverWrapper {

    private static final Log log = Log.getLog(FilteringChangesCache.class);

    private final Context context;
    private final RequestInitiator initiator;
    private final LoadMailsParams<Long> params;
    /**
     * Guarded by this object's lock; every access is inside a synchronized method or block.
     */
    private final List<MailMessage> inserted = new ArrayList<>();
    /**
     * Read once into a local in onSyncFinished, so one sync uses one set of filters even if they
     * are replaced meanwhile.
     */
    @Nullable
    private volatile FilterAccessor filters;

    public FilteringChangesCache(Context context, RequestInitiator initiator, LoadMailsParams<Long> params) {
        this.context = context.getApplicationContext();
        this.initiator = initiator;
        this.params = params;
    }

    /**
     * Returns this so the call can be chained after the constructor. A null accessor turns
     * notifications off again.
     */
    public FilteringChangesCache applyFilters(FilterAccessor accessor) {
        filters = accessor;
        return this;
    }

    @Override
    public void onAccessorLoaded(FilterAccessor accessor) {
        applyFilters(accessor);
    }

    @Override
    public synchronized void onSyncStarted() {
        // Drops any letters left over from a sync that never reached onSyncFinished.
        inserted.clear();
    }

    @Override
    public synchronized void onItemInserted(MailMessage item, InsertPosition position) {
        // Read letters are skipped, so a sync that brings only read letters notifies nothing.
        if (item.isUnread()) {
            inserted.add(item);
        }
    }

    @Override
    public void onItemDeleted(MailMessage item) {
    }

    @Override
    public void onItemChanged(MailMessage oldItem, MailMessage newItem) {
    }

    @Override
    public void onSyncFinished() {
        List<MailMessage> letters;
        synchronized (this) {
            // Copied and cleared under the lock, then handled outside it, so posting notifications
            // never holds the lock that onItemInserted needs.
            letters = new ArrayList<>(inserted);
            inserted.clear();
        }
        FilterAccessor accessor = filters;
        // Only a BACKGROUND request notifies. The letters were already cleared, so a skipped sync
        // does not carry them over to the next one.
        if (initiator != RequestInitiator.BACKGROUND || accessor == null) {
            return;
        }
        NotificationHandler handler = NotificationHandler.from(context);
        for (MailMessage letter : letters) {
            if (isNotified(accessor, letter)) {
                log.d("New letter " + letter.getMailMessageId() + " in " + params.getContainerId());
                // getDate must not be null here, or getTime throws NullPointerException.
                handler.onNewMailPush(new NewMailPush(letter.getAccountName(), letter.getMailMessageId(),
                        letter.getFolderId(), letter.getMailThreadId(), letter.getDate().getTime(),
                        letter.getFrom(), letter.getSubject(), letter.getSnippet(), letter.hasAttach(),
                        letter.getTransactionCategory()));
            }
        }
    }

    private static boolean isNotified(FilterAccessor accessor, MailMessage letter) {
        // With no folder group filter, or with the group switched off, every letter passes.
        PushFilter folderGroup = accessor.getGroupFilter(PushFilter.Type.FOLDER);
        if (folderGroup == null || !folderGroup.getState()) {
            return true;
        }
        List<PushFilterItem> items = accessor.get(PushFilter.Type.FOLDER);
        if (items != null) {
            for (PushFilterItem item : items) {
                // The first item that matches both account and folder id decides. For example,
                // account a in folder 5 with items (a, 5, off) and then (a, 5, on) is not
                // notified.
                if (letter.getAccountName().equals(item.getAccount())
                        && item.getItemId() != null && item.getItemId() == letter.getFolderId()) {
                    return item.getState();
                }
            }
        }
        // A letter passes when there is no folder item list or no item matches its folder.
        return true;
    }
}
