/*
 * Watches the last visible position and tells the loading listener to show when that position is
 * within ten items of the end of the endless adapter, or to hide when the content adapter is
 * empty. The constructor registers this object on the endless adapter as the keep-on-appending
 * listener and the footer click listener. Draw passes, retry clicks, appending changes and network
 * changes all lead into onItemPosition. loadedItemCount and loadRequested stop repeated show calls
 * for the same item count unless a reload was asked for.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.NetworkUtils;

public class EndlessLoadingDecoration extends RecyclerView.ItemDecoration implements View.OnClickListener,
        EndlessAdapter.KeepOnAppendingListener, PositionListener, NetworkStateListener {

    /**
     * Endless adapter, wraps contentAdapter and implements loading of the next items
     */
    private final EndlessAdapter<?> endlessAdapter;

    /**
     * Adapter, wrapped by endlessAdapter
     */
    private final RecyclerView.Adapter<?> contentAdapter;

    /**
     * Receives onShow when more items should be loaded and onHide when the content is empty.
     */
    private final PositionListener.ActionListener loadingListener;

    /**
     * Set while the content adapter is empty, so that the empty state is reported only once.
     */
    private boolean emptyStateShown = false;

    /**
     * Item count saved each time the decoration requests data.
     */
    private int loadedItemCount = 0;

    /**
     * Forces the next near-end check to call onShow even if the item count has not changed since
     * the last call.
     */
    private boolean loadRequested = false;

    /**
     * Seeded from the current network state in the constructor, then kept up to date by
     * onNetworkStateChanged.
     */
    private boolean networkAvailable;

    public EndlessLoadingDecoration(EndlessAdapter<?> endlessAdapter,
                                    RecyclerView.Adapter<?> contentAdapter,
                                    PositionListener.ActionListener loadingListener) {
        this.endlessAdapter = endlessAdapter;
        this.contentAdapter = contentAdapter;
        endlessAdapter.setKeepOnAppendingListener(this);
        endlessAdapter.setFooterClickListener(this);
        this.loadingListener = loadingListener;
        networkAvailable = NetworkUtils.isNetworkAvailable(endlessAdapter.getContext());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The position is read only on frames whose structure did not change. The cast assumes the
        // RecyclerView uses a LinearLayoutManager.
        if (!state.didStructureChange()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            onItemPosition(lastVisiblePosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry clicks are ignored while offline. Otherwise the reload flag makes the check show
        // loading even when the count is unchanged.
        if (networkAvailable) {
            loadRequested = true;
            onItemPosition(contentAdapter.getItemCount());
        }
    }

    @Override
    public void onItemPosition(int lastVisiblePosition) {

        // Nothing is checked once the endless adapter has stopped appending.
        if (!endlessAdapter.isKeepOnAppending()) {
            return;
        }

        // An out-of-range position throws instead of being clamped.
        if (lastVisiblePosition >= endlessAdapter.getItemCount()) {
            throw new IndexOutOfBoundsException("lastVisiblePosition was: " + lastVisiblePosition + ", but itemCount: " + endlessAdapter.getItemCount());
        }

        // The hide call happens once per empty period. Later checks while still empty fall through
        // to the near-end test.
        if (handleEmptyState()) {
            return;
        }

        if (isNearEnd(lastVisiblePosition)) {
            // For example, with 30 items and last visible position 25: 25 + 10 >= 30, so the end
            // is near. If 30 was already saved by markLoaded and no reload was requested, nothing
            // is shown.
            if (loadedItemCount != endlessAdapter.getItemCount() || loadRequested) {
                markLoaded();
                loadingListener.onShow();
            }
        }
    }

    private boolean handleEmptyState() {
        int contentItemCount = contentAdapter.getItemCount();

        boolean isEmptyState = contentItemCount == 0;
        if (isEmptyState && !emptyStateShown) {
            emptyStateShown = true;
            markLoaded();
            loadingListener.onHide();
            return true;
        } else if (!isEmptyState) {
            emptyStateShown = false;
        }

        return false;
    }

    private void markLoaded() {
        loadedItemCount = endlessAdapter.getItemCount();
        loadRequested = false;
    }

    private boolean isNearEnd(int lastVisiblePosition) {
        // The threshold of 10 items makes loading start before the user reaches the footer.
        int threshold = 10;
        return lastVisiblePosition + threshold >= endlessAdapter.getItemCount();
    }

    @Override
    public void onKeepOnAppendingChanged(boolean keepOnAppending) {
        // When the adapter starts appending again, the next near-end check is forced to show.
        loadRequested = keepOnAppending;
    }

    @Override
    public void onNetworkStateChanged(NetworkStateReceiver.NetworkState state) {
        // Only the change from offline to online requests a reload; further non-NONE states while
        // online change nothing.
        if (state != NetworkStateReceiver.NetworkState.NONE) {
            if (!networkAvailable) {
                networkAvailable = true;
                loadRequested = true;
            }
        } else {
            networkAvailable = false;
        }
    }
}
