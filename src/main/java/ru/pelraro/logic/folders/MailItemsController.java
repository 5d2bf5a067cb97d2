/*
 * Base for list controllers whose items are MailItem values delivered in ItemBatch results. The
 * constructor registers a connectivity receiver. A subclass then passes its mail adapter and
 * composite wrapper to setupAdapter, which wraps them in an endless adapter, adds loading and
 * section decorations and subscribes the loading decoration to network changes. release reverses
 * these steps and, when the inner adapter is a banners wrapper, resets its banners adapter.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.event.ResultListener;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessLoadingDecoration;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.VisibleItemsReportDecoration;
import ru.pelraro.ui.fragments.mailbox.RefreshResultListener;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.EmptyStateDecoration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.safeutils.BroadcastSafe;

@LogConfig(logLevel = Level.V, logTag = "MailItemsController")
public abstract class MailItemsController<T extends MailItem<?>, ID extends Serializable> extends BaseMailItemsController<T, ItemBatch<T>, ID> {

    private static final Log LOG = Log.getLog(MailItemsController.class);

    /**
     * Set by a field initializer after the base constructor returns; createEventListener is
     * package-private and can be overridden by classes in the same package.
     */
    private ResultListener<ItemBatch<T>> eventListener = createEventListener();

    private EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> adapterWrapper;
    private EndlessLoadingDecoration decorator;
    private VisibleItemsReportDecoration sectionDecoration;
    private ActiveNetworkStateReceiver networkReceiver;

    MailItemsController(TypedMailboxFragment mailbox, SwipeRefreshLayout swipeRefresh, BaseMailItemsController.ItemsCallback<ItemBatch<T>> callbacks, EmptyStateDecoration itemDecoration, EditModeController editMode, ID id, @Nullable FolderLoginListener filter, Context context) {
        super(mailbox, swipeRefresh, callbacks, itemDecoration, editMode, id, filter, context);
        networkReceiver = new ActiveNetworkStateReceiver(context);
        BroadcastSafe.create(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
    }

    /**
     * release reads adapterWrapper, so this must have been called first. The receiver already
     * exists here because the constructor creates it.
     */
    protected void setupAdapter(BaseMailMessagesAdapter<T, ?> adapter, AbstractCompositeAdapter<?> wrapper) {
        adapterWrapper = new EndlessRegularAdapter<>(getContext(), wrapper, adapter);
        decorator = new EndlessLoadingDecoration(adapterWrapper, adapter, this);
        sectionDecoration = new VisibleItemsReportDecoration(getCommonDataManager());
        getRecyclerView().setAdapter(adapterWrapper);
        getRecyclerView().addItemDecoration(decorator);
        getRecyclerView().addItemDecoration(sectionDecoration);
        // With false, the decoration is not told the current state, only later changes.
        networkReceiver.addReceiver(decorator, false);
    }

    ResultListener<ItemBatch<T>> createEventListener() {
        return new RefreshResultListener<>(this);
    }

    @Override
    public ResultListener<ItemBatch<T>> getEventListener() {
        return eventListener;
    }

    @Override
    public EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> getAdapterWrapper() {
        return adapterWrapper;
    }

    @Override
    public void release() {
        // The base release removes the empty-state decoration before the subclass decorations are
        // removed.
        super.release();
        getRecyclerView().removeItemDecoration(decorator);
        getRecyclerView().removeItemDecoration(sectionDecoration);
        adapterWrapper.getInnerAdapter().release();
        // Only a banners wrapper has a banners adapter to reset, and that adapter may be null.
        AbstractCompositeAdapter adapter = adapterWrapper.getInnerAdapter();
        if (adapter instanceof BannersAdapterWrapper) {
            BannersAdapter bannersAdapter = ((BannersAdapterWrapper) adapter).getBannersAdapter();
            if (bannersAdapter != null) {
                bannersAdapter.reset();
            }
        }
        // Unregisters the receiver that the constructor registered, after the adapter cleanup.
        BroadcastSafe.create(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
    }

    /**
     * Works the same way as the folder controller's receiver. The initial state comes from the
     * active network, each change is stored and forwarded in registration order, and addReceiver
     * with notifyCurrent true replays a known state.
     */
    protected static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> receivers = new ArrayList<>();
        private NetworkState networkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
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
            if (networkState != null && notifyCurrent) {
                receiver.onNetworkStateChanged(networkState);
            }
        }
    }
}
