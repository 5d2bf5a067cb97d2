/*
 * Sets up the list controller for one mail folder, whose list mixes messages, threads and meta
 * threads. The constructor registers a connectivity receiver, then builds a shared selection
 * counter, the common list adapter, a banners wrapper around it, and an endless adapter with
 * loading and section decorations on the RecyclerView. Connectivity changes reach the loading
 * decoration through the receiver. release removes the decorations, refreshes and releases the
 * inner adapter, and unregisters the receiver.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.BannerPosition;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessLoadingDecoration;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.StrategyItemFactory;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverterImpl;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.RefreshResultListener;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.VisibleItemsReportDecoration;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.BroadcastSafe;

public class FolderMailItemsController extends BaseMailItemsController<VisitableEntity<?>, List<VisitableEntity<?>>, Long> {

    /**
     * The endless adapter over the banners wrapper is what the RecyclerView shows, while
     * messagesAdapter holds the mail items themselves.
     */
    private EndlessRegularAdapter<? extends BaseMailMessagesAdapter<VisitableEntity<?>, ?>> decoratedAdapter;
    /**
     * Initialised after the base constructor returns, so it is unset while that constructor runs.
     */
    private ResultListener<List<VisitableEntity<?>>> eventListener = createEventListener();

    private EndlessLoadingDecoration loadingDecoration;
    private VisibleItemsReportDecoration sectionDecoration;
    private BaseMailMessagesAdapter<?, ?> messagesAdapter;
    private FolderNetworkStateReceiver networkReceiver;

    public FolderMailItemsController(FragmentActivity activity, SwipeRefreshLayout swipeRefresh, ItemsCallback<List<VisitableEntity<?>>> callbacks, OnMailItemSelectedListener listener, TypedMailboxFragment mailbox,
                                     EditModeController editMode, MailBoxFolder folder, @Nullable FolderLoginListener filter,
                                     Activity context) {
        super(mailbox, swipeRefresh, callbacks, EmptyStateDecoration.createMailsEmpty(), editMode, folder.getId(), filter, context);
        // The receiver must exist before setupSelection runs, because setupAdapter registers the
        // loading decoration with it.
        networkReceiver = new FolderNetworkStateReceiver(context);
        BroadcastSafe.create(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        setupSelection(listener, folder, activity, context);
    }

    private void setupSelection(OnMailItemSelectedListener listener, MailBoxFolder folder, FragmentActivity activity, Activity context) {
        // One counting listener serves both the mail list adapter and the meta-thread adapter, so
        // selection totals cover both.
        CountingSelectionListener countingSelectionListener = new CountingSelectionListener(listener);
        // This handler is a separate instance from the one the base class gave the meta-thread
        // adapter, so the two track their show and action flags apart.
        messagesAdapter = new CommonMailListAdapter(getContext(), countingSelectionListener, new MetaThreadActionHandler());
        BannersAdapterWrapper wrapper = createBannersWrapper(messagesAdapter, activity, folder.getId(), context);
        setupAdapter((BaseMailMessagesAdapter) messagesAdapter, wrapper);
        getMetaThreadsAdapter().setSelectionListener(countingSelectionListener);
        // The array form compiles only because both adapters are Countable; their order does not
        // change the sum.
        countingSelectionListener.setItems(Arrays.asList(new Countable[]{messagesAdapter, getMetaThreadsAdapter()}));
    }

    private BannersAdapterWrapper createBannersWrapper(BaseMailMessagesAdapter adapter, FragmentActivity activity, long folderId, Activity context) {
        PlateAdapter plateAdapter = new PlateAdapter(activity);
        BannersAdapterWrapper.AdapterHolder faqHolder = new BannersAdapterWrapper.AdapterHolder(plateAdapter);
        faqHolder.setStrategy(new BannerPosition(0, 0));

        StrategyItemFactory strategyItemFactory;
        // Outbox folders get the position-converting strategy factory, and every other folder gets
        // the plain factory.
        if (MailBoxFolder.isOutbox(folderId)) {
            strategyItemFactory = new StrategyPositionConverterImpl();
        } else {
            strategyItemFactory = new StrategyItemFactory();
        }
        // Positions are keyed through createPositionConverter, which reads messagesAdapter, so
        // setupSelection assigns that adapter before calling this method.
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(adapter, createPositionConverter(),
                new BannersAdapter(getContext(), context, folderId), getMetaThreadsAdapter(), strategyItemFactory, faqHolder);
        // The plate adapter hears the slot host's show, state and result events.
        bannersAdapterWrapper.getPayload().addListener(plateAdapter);
        return bannersAdapterWrapper;
    }

    private ResultListener<List<VisitableEntity<?>>> createEventListener() {
        return new RefreshResultListener<>(this);
    }

    @Override
    public ResultListener<List<VisitableEntity<?>>> getEventListener() {
        return eventListener;
    }

    @Override
    public BaseMailMessagesAdapter<VisitableEntity<?>, ?> getAdapter() {
        return (BaseMailMessagesAdapter<VisitableEntity<?>, ?>) messagesAdapter;
    }

    @Override
    public EndlessRegularAdapter<? extends BaseMailMessagesAdapter<VisitableEntity<?>, ?>> getAdapterWrapper() {
        return decoratedAdapter;
    }

    /**
     * Builds header info for messages and thread representations; any other entity, such as a meta
     * thread, yields null.
     */
    @Override
    public HeaderInfo getHeaderInfo(VisitableEntity entity) {
        if (entity instanceof MailMessage) {
            return HeaderInfoFactory.create((MailMessage) entity);
        } else if (entity instanceof MailThreadRepresentation) {
            return HeaderInfoFactory.create((MailThreadRepresentation) entity);
        }
        return null;
    }

    @Override
    protected MailItemsEvent<VisitableEntity<?>, Long, ?> createMailEvent(TypedMailboxFragment mailbox, Long folderId) {
        // The event factory is looked up through the locator on each call.
        return Locator.from(getContext()).locate(EventFactory.class)
                .createCommonMailListEvent(mailbox, folderId, true);
    }

    /**
     * The base release runs first and removes the empty-state decoration. This class's two
     * decorations come off next, then the inner adapter is cast to the banners wrapper built in
     * setupSelection, refreshed and released. The connectivity receiver is unregistered last.
     */
    @Override
    public void release() {
        super.release();
        getRecyclerView().removeItemDecoration(loadingDecoration);
        getRecyclerView().removeItemDecoration(sectionDecoration);
        ((BannersAdapterWrapper) decoratedAdapter.getInnerAdapter()).refresh();
        decoratedAdapter.getInnerAdapter().release();
        BroadcastSafe.create(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
    }

    private void setupAdapter(BaseMailMessagesAdapter<VisitableEntity<?>, ?> adapter, AbstractCompositeAdapter<?> wrapper) {
        // The endless adapter wraps the composite banners wrapper and keeps the mail adapter for
        // item access; the loading decoration needs both of them plus this controller.
        decoratedAdapter = new EndlessRegularAdapter<>(getContext(), wrapper, adapter);
        loadingDecoration = new EndlessLoadingDecoration(decoratedAdapter, adapter, this);
        sectionDecoration = new VisibleItemsReportDecoration(getCommonDataManager());
        getRecyclerView().setAdapter(decoratedAdapter);
        getRecyclerView().addItemDecoration(loadingDecoration);
        getRecyclerView().addItemDecoration(sectionDecoration);
        // Passing false means the decoration hears only later connectivity changes, not the state
        // cached when it registers.
        networkReceiver.addReceiver(loadingDecoration, false);
    }

    private StrategyPositionConverter.KeyProvider createPositionConverter() {
        // Keys positions by message id: a message uses its own id, while a thread representation
        // or a meta thread uses its last message's id.
        return new StrategyPositionConverter.KeyProvider(messagesAdapter) {
            @Override
            public Comparable getKey(int position) {
                return getMessageId(position);
            }

            public String getMessageId(int position) {
                // The cast relies on getAdapter returning the CommonMailListAdapter created in
                // setupSelection.
                VisitableEntity<?> entity = ((CommonMailListAdapter) getAdapter()).getItem(position);
                if (entity instanceof MailMessage) {
                    return ((MailMessage) entity).getId();
                } else if (entity instanceof MailThreadRepresentation) {
                    return ((MailThreadRepresentation) entity).getLastMessageId();
                } else if (entity instanceof MetaThread) {
                    return ((MetaThread) entity).getLastMessageId();
                }
                return "";
            }
        };
    }

    @Override
    public String getClickSourceName() {
        return "CommonMailClick";
    }

    /**
     * Caches the latest network state and passes each change to its listeners in the order they
     * were added.
     */
    private static class FolderNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> receivers = new ArrayList<>();
        private NetworkState networkState;

        public FolderNetworkStateReceiver(Context context) {
            super(context);
            // Seeds the state from the active network at construction, so addReceiver can replay
            // it before any broadcast arrives.
            networkState = getNetworkState(context, getActiveNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState state) {
            networkState = state;
            for (NetworkStateListener listener : receivers) {
                listener.onNetworkStateChanged(state);
            }
        }

        public void addReceiver(NetworkStateListener receiver, boolean notifyCurrent) {
            receivers.add(receiver);
            // The null check covers a state that was never determined; with notifyCurrent true,
            // the new listener gets the cached state at once.
            if (networkState != null && notifyCurrent) {
                receiver.onNetworkStateChanged(networkState);
            }
        }
    }
}
