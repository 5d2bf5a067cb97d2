/*
 * Shared base for mail list screens. It holds a list's pull-to-refresh layout, its RecyclerView,
 * the empty-state decoration and a meta-thread adapter, and leaves the item event, adapters and
 * header info to subclasses. The constructor finds the RecyclerView and attaches the empty-state
 * decoration. initEvent then creates the items event through createMailEvent, and onShow, onHide
 * and refresh forward to that event while it exists. detachEvent and resetState give the event to
 * the mailbox's access provider to detach and drop the reference, and release takes the decoration
 * off the list. Meta-thread quick actions go through MetaThreadActionHandler, which edits through
 * the edit-mode controller and logs analytics events.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.adapter.PositionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;

/**
 * T is the listed entity type, V is the loaded result handed to ItemsCallback and the
 * ResultListener, and ID is the key that initEvent passes to createMailEvent.
 */
public abstract class BaseMailItemsController<T extends VisitableEntity<?>, V, ID extends Serializable> implements AccessProvider, PositionListener.ActionListener,
        EmptyStateDecoration.AnimationFrameListener {

    private final SwipeRefreshLayout swipeRefresh;
    private final RecyclerView recyclerView;
    private final EditModeController editMode;
    private final EmptyStateDecoration itemDecoration;
    private final Context context;
    private final TypedMailboxFragment mailbox;
    private final ItemsCallback<V> callbacks;
    /**
     * Null until initEvent runs and null again after detachEvent, so every method that forwards to
     * the event checks it first.
     */
    @Nullable
    private MailItemsEvent<T, ID, ?> itemsEvent;
    private final ID itemId;
    /**
     * Built in the constructor with its own MetaThreadActionHandler, so meta-thread actions from
     * this adapter reach the edit-mode controller and analytics.
     */
    private MetaThreadsAdapter metaThreadsAdapter;
    @Nullable
    private final FolderLoginListener filter;

    /**
     * Order matters here: itemDecoration must be assigned before createRecyclerView, which adds it
     * to the list, and registering this as the animation listener routes the decoration's frames
     * to onAnimationFrame. createRecyclerView can be overridden and runs inside this constructor,
     * so an override sees subclass fields that are still unset.
     */
    BaseMailItemsController(TypedMailboxFragment mailbox, SwipeRefreshLayout swipeRefresh, ItemsCallback<V> callbacks, EmptyStateDecoration itemDecoration, EditModeController editMode,
                                   ID id, @Nullable FolderLoginListener filter,
                                   Context context) {
        this.mailbox = mailbox;
        this.editMode = editMode;
        this.context = context;
        this.swipeRefresh = swipeRefresh;
        this.callbacks = callbacks;
        this.itemDecoration = itemDecoration;
        this.itemDecoration.setAnimationListener(this);
        recyclerView = createRecyclerView();
        this.filter = filter;
        // Each handler instance keeps its own show and action flags, which no other handler
        // instance shares.
        metaThreadsAdapter = new MetaThreadsAdapter(context, new MetaThreadActionHandler());
        this.itemId = id;
    }

    /**
     * Returns the list found under the refresh layout with the empty-state decoration already
     * added; release removes that same decoration.
     */
    protected RecyclerView createRecyclerView() {
        RecyclerView recyclerView = findRecyclerView();
        recyclerView.addItemDecoration(itemDecoration);
        return recyclerView;
    }

    /**
     * Throws IllegalStateException when the refresh layout has no children. Otherwise it looks the
     * list up by its resource id, so the cast throws if that view is not a RecyclerView.
     */
    private RecyclerView findRecyclerView() {
        if (swipeRefresh.getChildCount() <= 0) {
            throw new IllegalStateException("SwipeRefreshView must contains RecyclerView as first child");
        }
        return (RecyclerView) swipeRefresh.findViewById(R.id.recycler_view);
    }

    public MetaThreadsAdapter getMetaThreadsAdapter() {
        return metaThreadsAdapter;
    }

    public EmptyStateDecoration getItemDecoration() {
        return itemDecoration;
    }

    /**
     * Both subclasses call this first in their own release and then take off their own
     * decorations.
     */
    public void release() {
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration.release();
    }

    /**
     * Overwrites the field with a new event for this controller's id; only detachEvent gives an
     * event back to the access provider.
     */
    public void initEvent() {
        itemsEvent = createMailEvent(mailbox, itemId);
    }

    public void detachEvent() {
        if (itemsEvent != null) {
            // The cast requires createMailEvent to return an object that also implements
            // Detachable; otherwise a ClassCastException is thrown here.
            mailbox.getAccessProvider().detach((Detachable) itemsEvent);
            itemsEvent = null;
        }
    }

    /**
     * Drops the state of the current load when the mailbox changes under the list: the items event
     * is detached, so none of its results reach the list any more, and the endless wrapper is back
     * to a fresh list.
     */
    public void resetState() {
        detachEvent();
        // The wrapper is null until a subclass has set up its adapters, which is why it is
        // checked.
        if (getAdapterWrapper() != null) {
            getAdapterWrapper().reset();
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Context getContext() {
        return context;
    }

    public ItemsCallback<V> getCallbacks() {
        return callbacks;
    }

    public CommonDataManager getCommonDataManager() {
        // Looked up from the context on each call rather than held in a field.
        return CommonDataManager.from(context);
    }

    public String intToString(int value) {
        return String.valueOf(value);
    }

    /**
     * The spinner changes only when its state differs, so repeated calls leave it as it is.
     */
    public void showRefreshing() {
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Nullable
    public FolderLoginListener getFilter() {
        return filter;
    }

    /**
     * Called by the empty-state decoration on each animation frame. invalidateItemDecorations
     * marks decoration offsets stale and invalidate asks for a redraw, so the new frame is drawn.
     */
    @Override
    public void onAnimationFrame() {
        recyclerView.invalidateItemDecorations();
        recyclerView.invalidate();
    }

    public EditModeController getEditModeController() {
        return editMode;
    }

    /**
     * Asks the event to load using the number of items the adapter holds now; for example, 40
     * shown items gives loadMore(40). Nothing happens before initEvent or after detachEvent.
     */
    @Override
    public void onShow() {
        if (itemsEvent != null) {
            int count = getAdapter().getItemCount();
            itemsEvent.loadMore(count);
        }
    }

    /**
     * Passes zero to loadMore while the event exists.
     */
    @Override
    public void onHide() {
        if (itemsEvent != null) {
            itemsEvent.loadMore(0);
        }
    }

    public void refresh() {
        if (itemsEvent != null) {
            itemsEvent.refresh();
        }
    }

    /**
     * Only a BaseMailActivity context supplies the access callback; any other context yields null.
     */
    @Nullable
    @Override
    public AccessDeniedListener getAuthenticator() {
        Context context = getContext();
        if (context instanceof BaseMailActivity) {
            return ((BaseMailActivity) context).getAccessCallback();
        }
        return null;
    }

    @Analytics
    private void reportMetaThreadClick() {
        Context context = getContext();
        // The click event sends an empty parameter map, unlike the quick-action reports, which add
        // an action entry.
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers
                    .getLogger(context)
                    .logEvent("MetaThread_Click_Action", params);
        }
    }

    @Analytics
    private void reportHideAction() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("HideNoAction"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers
                    .getLogger(context)
                    .logEvent("MetaThread_Quick_Action", params);
        }
    }

    @Analytics
    private void reportMarkAction() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("Mark"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers
                    .getLogger(context)
                    .logEvent("MetaThread_Quick_Action", params);
        }
    }

    @Analytics
    private void reportDeleteAction() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf("Delete"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers
                    .getLogger(context)
                    .logEvent("MetaThread_Quick_Action", params);
        }
    }

    /**
     * Called from initEvent with the mailbox and the id given to the constructor.
     */
    protected abstract MailItemsEvent<T, ID, ?> createMailEvent(TypedMailboxFragment mailbox, ID id);

    public abstract HeaderInfo getHeaderInfo(T t);

    public abstract ResultListener<V> getEventListener();

    public abstract BaseMailMessagesAdapter<T, ?> getAdapter();

    /**
     * May return null before the subclass builds its adapters; resetState checks for that.
     */
    public abstract EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> getAdapterWrapper();

    public abstract String getClickSourceName();

    /**
     * Tracks one show-to-pin cycle of a meta thread. onThreadShown sets wasShown, delete and read
     * set actionTaken, and onThreadPinned logs a hide when the thread was shown with no action,
     * then clears both flags. For example, shown then pinned logs the hide event, while shown,
     * deleted, then pinned does not. Opening a thread sets neither flag.
     */
    public class MetaThreadActionHandler implements ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener {

        private boolean actionTaken = false;
        private boolean wasShown = false;

        @Override
        @Analytics
        public void onThreadShown(@NonNull MetaThread thread) {
            wasShown = true;
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", String.valueOf("Show"));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers
                        .getLogger(context)
                        .logEvent("MetaThread_Quick_Action", params);
            }
        }

        @Override
        public void onThreadDeleted(@NonNull MetaThread thread) {
            getEditModeController().delete(Collections.singletonList(thread));
            reportDeleteAction();
            actionTaken = true;
        }

        @Override
        public void onThreadRead(@NonNull MetaThread thread) {
            // UNREAD_UNSET is applied to a one-item list, so only this thread changes.
            getEditModeController().mark(MarkOperation.UNREAD_UNSET, Collections.singletonList(thread));
            reportMarkAction();
            actionTaken = true;
        }

        @Override
        public void onThreadOpened(@NonNull MetaThread thread) {
            Context context = getCommonDataManager().getContext();
            // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the data
            // manager's context, which need not be an activity; Android requires that flag when
            // starting from a non-activity context.
            context.startActivity(new Intent(context.getString(R.string.action_open_meta_thread_folder))
                    .putExtra("extra_meta_thread_folder", thread.getFolderId())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            reportMetaThreadClick();
        }

        @Override
        public void onThreadPinned(@NonNull MetaThread thread) {
            // Shown but closed without any action
            if (!actionTaken && wasShown) {
                reportHideAction();
            }
            // Both flags reset here so the next show starts a fresh cycle.
            actionTaken = false;
            wasShown = false;
        }
    }

    /**
     * Receives the controller's results: a changed count, a loaded result of type V, and adapter
     * change flags.
     */
    public interface ItemsCallback<R> {
        void onCountChanged(long count);

        void onDataLoaded(R list);

        void onAdapterChanged(TripleFlags triple);
    }

}
