/*
 * A hub kept by the list's composite adapter. Child adapters and side plates register with it, and
 * each event is passed to those that implement the matching listener interface, checked with
 * instanceof when the event is dispatched. Single listeners live in nullable fields and are called
 * only when set. Multi-listeners live in insertion-ordered sets and are iterated over copies, so a
 * listener may unregister itself while it is being called. The host also keeps the edit-mode flag,
 * saved and restored through a Bundle, and the list of open quick-action items. After release,
 * every dispatch does nothing until something registers again.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.AdClickListenerFactory;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;

/**
 * The payload of the mail list's composite adapter: hands the list's events on to its child
 * adapters (mails, banners, meta threads) and to the plates above the list, and tracks the rows
 * whose quick actions are open.
 */
public class BannerSlotHost {

    public interface QuickActionListener {
        void onQuickActionSelected(QuickActionAdapter.QuickActionItem item);

        void onQuickActionDeselected(QuickActionAdapter.QuickActionItem item);
    }

    /**
     * A child adapter of the list; it gets the events of the listener types it implements.
     */
    public interface SlotAdapter {
    }

    /**
     * Something shown beside the list (a plate); it gets the events of the listener types it
     * implements.
     */
    public interface SlotListener {
    }

    public interface OnShowListener extends SlotListener {
        void requestMoreIfExpanded();

        void onDismissed();
    }

    public interface OnStateChangeListener extends SlotListener {
        void updateExpanded(int oldState, int newState);
    }

    public interface OnResultListener extends SlotListener {
        void onRequestResult(RequestCode requestCode, int resultCode, Intent data);
    }

    public interface EditModeListener {
        void setEditMode(boolean isEditMode, boolean animate);
    }

    public interface ScrollListener {
        void onMailItemsAppeared();
    }

    public interface ClickListener {
        void onMailItemsProviderSet(AdClickListenerFactory provider);
    }

    public interface LifecycleListener {
        void onContentListenerSet(Acceptor<BannersAdapter.BannerHolder, BannerAction> listener);
    }

    public interface PinListener {
        void onBannerCloseAlt(AdvertisingBanner banner);
    }

    public interface ReloadListener {
        void onBannersReset();
    }

    public interface BannersContentListener {
        void onBannersContentLoaded(BannersContent content);
    }

    public interface MetaThreadsListener {
        void onMetaThreadsLoaded(List<MetaThread> threads, List<Integer> adPositions, int threshold);
    }

    public interface VisibleRangeListener {
        void onVisibleRangeChanged(int minPosition, int maxPosition);

        void onReset();
    }

    /**
     * The banners adapter together with the positions of its banners in the list.
     */
    public static class BannerAdapterBinding {
        /**
         * Maps list positions to the banners adapter's own positions; only getBannersInRange uses
         * it.
         */
        private final MailsListPositionsConverter converter;
        private final BannersAdapter adapter;

        public BannerAdapterBinding(MailsListPositionsConverter converter, BannersAdapter adapter) {
            this.converter = converter;
            this.adapter = adapter;
        }

        public BannersAdapter getAdapter() {
            return adapter;
        }

        /**
         * The banners adapter's positions of the banners shown between the two list positions.
         */
        public List<Integer> getBannersInRange(int minPosition, int maxPosition) {
            return converter.collectAdIds(minPosition, maxPosition);
        }
    }

    /**
     * The adapters that clearSelection tells to close their open rows.
     */
    private final List<QuickActionAdapter> quickActionAdapters = new ArrayList<>();
    /**
     * Kept in registration order; edit-mode and reset events reach them in that order.
     */
    private final List<SlotAdapter> slotAdapters = new ArrayList<>();
    /**
     * Sets keep insertion order and ignore a listener registered twice.
     */
    private final Set<SlotListener> slotListeners = new LinkedHashSet<>();
    private final Set<QuickActionListener> quickActionListeners = new LinkedHashSet<>();
    private final Set<BannersContentListener> contentListeners = new LinkedHashSet<>();
    private final Set<BannerSelectListener> selectListeners = new LinkedHashSet<>();
    /**
     * Open quick-action items, each held once.
     */
    private final List<QuickActionAdapter.QuickActionItem> selectedItems = new ArrayList<>();
    @Nullable
    private BannerAdapterBinding bannerAdapterBinding;
    @Nullable
    private VisibleRangeListener visibleRangeListener;
    @Nullable
    private BannerSelectListener bannerSelectListener;
    @Nullable
    private LifecycleListener bindListener;
    @Nullable
    private ClickListener clickListener;
    @Nullable
    private PinListener closeListener;
    @Nullable
    private ScrollListener showListener;
    @Nullable
    private MetaThreadsListener metaThreadsListener;
    /**
     * Saved by saveState; release leaves it unchanged.
     */
    private boolean editMode;

    public void addQuickActionAdapter(QuickActionAdapter adapter) {
        quickActionAdapters.add(adapter);
    }

    public void addSlotAdapter(SlotAdapter adapter) {
        slotAdapters.add(adapter);
    }

    public void addListener(SlotListener listener) {
        slotListeners.add(listener);
    }

    public void setBannerAdapterBinding(@Nullable BannerAdapterBinding bannerAdapterBinding) {
        this.bannerAdapterBinding = bannerAdapterBinding;
    }

    public void setVisibleRangeListener(@Nullable VisibleRangeListener visibleRangeListener) {
        this.visibleRangeListener = visibleRangeListener;
    }

    public void setBannerSelectListener(@Nullable BannerSelectListener bannerSelectListener) {
        this.bannerSelectListener = bannerSelectListener;
    }

    public void addBannersContentListener(BannersContentListener listener) {
        contentListeners.add(listener);
    }

    public void setBannerBindListener(@Nullable LifecycleListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setBannerClickListener(@Nullable ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBannerCloseListener(@Nullable PinListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setBannerShowListener(@Nullable ScrollListener showListener) {
        this.showListener = showListener;
    }

    public void setMetaThreadsListener(@Nullable MetaThreadsListener metaThreadsListener) {
        this.metaThreadsListener = metaThreadsListener;
    }

    public void register(QuickActionListener listener) {
        quickActionListeners.add(listener);
    }

    public void unregister(QuickActionListener listener) {
        quickActionListeners.remove(listener);
    }

    public void addSelectedItem(QuickActionAdapter.QuickActionItem item) {
        // A repeated add keeps one entry in the list, but the listeners are told again every time.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
        // Iterating over a copy lets a listener register or unregister during the call without a
        // ConcurrentModificationException.
        for (QuickActionListener listener : new ArrayList<>(quickActionListeners)) {
            listener.onQuickActionSelected(item);
        }
    }

    public void removeSelectedItem(QuickActionAdapter.QuickActionItem item) {
        // Listeners hear only about items that were actually open.
        if (selectedItems.remove(item)) {
            for (QuickActionListener listener : new ArrayList<>(quickActionListeners)) {
                listener.onQuickActionDeselected(item);
            }
        }
    }

    /**
     * Closes every open row.
     */
    public void clearSelection() {
        // Only the adapters are told; selectedItems is not cleared here.
        for (QuickActionAdapter adapter : quickActionAdapters) {
            adapter.clearSelection();
        }
    }

    public void saveState(@NonNull Bundle outState) {
        outState.putBoolean("extra_banner_slot_edit_mode", editMode);
    }

    public void restoreState(@NonNull Bundle savedState) {
        // The mode is restored only when the key was saved, so a bundle without it leaves the mode
        // as it is; the restore is never animated.
        if (savedState.containsKey("extra_banner_slot_edit_mode")) {
            setEditMode(savedState.getBoolean("extra_banner_slot_edit_mode"), false);
        }
    }

    /**
     * Drops every adapter and listener, so a released list keeps no screen alive through them.
     */
    public void release() {
        quickActionAdapters.clear();
        slotAdapters.clear();
        slotListeners.clear();
        quickActionListeners.clear();
        contentListeners.clear();
        selectListeners.clear();
        // Open items are dropped without telling the quick-action listeners, which were cleared
        // just above anyway.
        selectedItems.clear();
        // With the binding gone, refreshBanners does nothing until a new binding is set.
        bannerAdapterBinding = null;
        visibleRangeListener = null;
        bannerSelectListener = null;
        bindListener = null;
        clickListener = null;
        closeListener = null;
        showListener = null;
        metaThreadsListener = null;
    }

    public void reset() {
        // Closes open rows first, then lets the visible-range listener forget the range it
        // tracked.
        clearSelection();
        if (visibleRangeListener != null) {
            visibleRangeListener.onReset();
        }
    }

    public void setEditMode(boolean isEditMode, boolean animate) {
        // The flag is set before the adapters are told, so isEditMode already returns the new
        // value while they react; any open row is closed as well.
        editMode = isEditMode;
        clearSelection();
        for (SlotAdapter adapter : slotAdapters) {
            // An adapter that implements both interfaces gets both calls, and updateSelectionState
            // always receives true as its second argument.
            if (adapter instanceof EditModeListener) {
                ((EditModeListener) adapter).setEditMode(isEditMode, animate);
            }
            // The mails adapter: while editing, a tap on a row selects it.
            if (adapter instanceof EditModeController.EditModeListener) {
                ((EditModeController.EditModeListener) adapter).updateSelectionState(isEditMode, true);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void onFirstItemsAdded() {
        // Same as notifyItemsLoaded; only the show listener hears it.
        notifyItemsLoaded();
    }

    public void notifyItemsLoaded() {
        if (showListener != null) {
            showListener.onMailItemsAppeared();
        }
    }

    public void setBannersContent(BannersContent content) {
        // Every registered content listener receives the same content object, in registration
        // order.
        for (BannersContentListener listener : new ArrayList<>(contentListeners)) {
            listener.onBannersContentLoaded(content);
        }
    }

    public void refreshBanners() {
        if (bannerAdapterBinding != null) {
            // Redraws the whole banners adapter, and does nothing before a binding has been set.
            bannerAdapterBinding.getAdapter().notifyDataSetChanged();
        }
    }

    public void clearBanners() {
        // Only child adapters that implement ReloadListener are reset; plates are not told.
        for (SlotAdapter adapter : slotAdapters) {
            if (adapter instanceof ReloadListener) {
                ((ReloadListener) adapter).onBannersReset();
            }
        }
    }

    /**
     * Drops the banners shown, so that the next load lays them out anew.
     */
    public void reload() {
        clearBanners();
    }

    public void addBannerSelectListener(BannerSelectListener listener) {
        selectListeners.add(listener);
    }

    public void removeBannerSelectListener(BannerSelectListener listener) {
        selectListeners.remove(listener);
    }

    public void onBeforeBannerClick() {
        // Open rows are closed before the banner click is handled.
        clearSelection();
    }

    /**
     * The banner's close action was clicked: the banners adapter and the other select listeners
     * are told.
     */
    public void onBannerClick(AdvertisingBanner banner) {
        // The single select listener is told before the set; a listener held in both places is
        // called twice.
        if (bannerSelectListener != null) {
            bannerSelectListener.onBannerSelected(banner);
        }
        for (BannerSelectListener listener : new ArrayList<>(selectListeners)) {
            listener.onBannerSelected(banner);
        }
    }

    public void onBannerCloseAlt(AdvertisingBanner banner) {
        // Goes to the close listener only; the select listeners do not hear of it.
        if (closeListener != null) {
            closeListener.onBannerCloseAlt(banner);
        }
    }

    public void setAdClickListenerFactory(AdClickListenerFactory factory) {
        // This and the forwarders below go to a single listener and are dropped when none is set.
        // Nothing is stored, so a listener set later never receives an earlier value.
        if (clickListener != null) {
            clickListener.onMailItemsProviderSet(factory);
        }
    }

    public void addAdvertisingEvent(Acceptor<BannersAdapter.BannerHolder, BannerAction> event) {
        if (bindListener != null) {
            bindListener.onContentListenerSet(event);
        }
    }

    public void setMetaThreads(List<MetaThread> threads, List<Integer> adPositions, int threshold) {
        if (metaThreadsListener != null) {
            metaThreadsListener.onMetaThreadsLoaded(threads, adPositions, threshold);
        }
    }

    public void onVisibleRangeChanged(int minPosition, int maxPosition) {
        // The range is passed on as given; the host does not check that minPosition is not above
        // maxPosition.
        if (visibleRangeListener != null) {
            visibleRangeListener.onVisibleRangeChanged(minPosition, maxPosition);
        }
    }

    public void onResume() {
        // Only plates that implement OnShowListener are asked; child adapters are not.
        for (SlotListener listener : new ArrayList<>(slotListeners)) {
            if (listener instanceof OnShowListener) {
                ((OnShowListener) listener).requestMoreIfExpanded();
            }
        }
    }

    /**
     * The profile is known now: plates that wait for it may show.
     */
    public void onProfileChecked() {
        // Makes the same request to the plates as onResume.
        onResume();
    }

    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        for (SlotListener listener : new ArrayList<>(slotListeners)) {
            // Every OnResultListener plate receives every result; any filtering by request code is
            // left to the plates.
            if (listener instanceof OnResultListener) {
                ((OnResultListener) listener).onRequestResult(requestCode, resultCode, data);
            }
        }
    }
}
