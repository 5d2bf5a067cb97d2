/*
 * Embeds ad banners in a mail list and reports list and ad analytics. cancelEditMode asks the ads
 * manager for banner content, sized to the screen, with an AdvertisingEvent as the callback. On
 * success, showBanners adds BannersItemDecoration to the RecyclerView and hands the content to the
 * banner slot host; on error, the banners are cleared. On every frame the decoration times each
 * visible banner and reports it through onBannerViewed once per viewed record. Viewed ids are
 * passed to the ads manager on pause, on banner actions and on resets, and the nested formatters
 * turn values into analytics payload strings.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.internal.util.Predicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.ui.fragments.BannerViewListener;
import ru.pelraro.ui.fragments.adapter.ActionType;
import ru.pelraro.ui.fragments.adapter.Acceptor;
import ru.pelraro.ui.fragments.adapter.BannerSelectListener;
import ru.pelraro.ui.fragments.adapter.BannerSlotHost;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessAdapter;
import ru.pelraro.ui.fragments.adapter.LoaderPair;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.SnippetFolderViewHolder;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.log.Log;

public abstract class BaseAdvertisingFragment extends MailsAbstractFragment implements BannerViewListener, AdClickListenerFactory {
    /**
     * One decoration lives as long as the fragment. Its listener is set in onAttach and cleared in
     * onDetach; showBanners adds it to the list and detachDecoration removes it on refresh, and
     * its timers survive both until clearViewed runs.
     */
    private BannersItemDecoration decoration = new BannersItemDecoration();

    @Analytics
    @Override
    public void onItemClick(Object event) {
        // Clicks are routed into onItemBound, so the event must be a ClickableMailHolder; anything
        // else throws ClassCastException here.
        onItemBound((ClickableMailHolder) event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the ids of banners viewed long enough to the ads manager, then clears the
        // decoration's timers so the next screen starts counting from zero.
        markAllBannersViewed();
        hide().getAdsForLocation(getAdLocation().getType()).withoutPinCheck();
        notifyAdapterChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        decoration.attachListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        decoration.detachListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the deepest list position reached. The high-water mark is not reset here, only
        // in createCounterDrawable.
        reportScrollAnalytics(decoration.getViewedCount());
    }

    @Analytics
    public void reportScrollAnalytics(Integer viewedCount) {
        // When the fragment is not added, an AnalyticsContext is used and the instanceof check
        // below skips logging.
        ContextWrapper contextWrapper = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> payload = new LinkedHashMap<>();
        ScrollCountFormatter f = new ScrollCountFormatter();
        // format must run before hasNoScroll is read, because it sets that flag. A count of 0
        // gives null and sets the flag, so nothing is logged.
        payload.put("messagesScrolled", String.valueOf(f.format(viewedCount)));
        if (!(contextWrapper instanceof AnalyticsContext) && !f.hasNoScroll()) {
            AnalyticsLoggers.getLogger(contextWrapper).logEvent("MessageListScroll_Event", payload);
        }
    }

    @Analytics
    @Override
    public void onItemBound(ClickableMailHolder<SnippetFolderViewHolder, ? extends MailItem<?>> item) {
        super.onItemBound(item);
        ContextWrapper contextWrapper = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("Action", String.valueOf(getAction()));
        payload.put("Folder", String.valueOf(getFolder()));
        MailsAbstractFragment.ItemKeyProvider f = new MailsAbstractFragment.ItemKeyProvider();
        payload.put("position", String.valueOf(f.format(item)));
        // The event is logged only when the fragment is attached and isKeyEnabled returns false
        // after format has run on this item.
        if (!(contextWrapper instanceof AnalyticsContext) && !f.isKeyEnabled()) {
            AnalyticsLoggers.getLogger(contextWrapper).logEvent("MessageList_Action", payload);
        }
    }

    protected String getAction() {
        // The items controller's click source name becomes the "Action" value of the
        // MessageList_Action event.
        return getItemsController().getClickSourceName();
    }

    @Override
    public View.OnClickListener createClickListener(AdvertisingBanner banner) {
        // The listener captures the slot host from the time it was created and a query scoped to
        // this banner's current provider, which runs when the banner is clicked.
        return new BannerClickListener(banner, getSelectionAdapter(), hide().getAdsForLocation(getAdLocation().getType())
                .withBanners(new AdvertisingBannerInfo[]{banner.getCurrentProvider()}));
    }

    @Override
    protected void onRefreshRequested() {
        super.onRefreshRequested();
        // Requests fresh banner content and logs the ad case, then removes the decoration;
        // showBanners adds it back when the request succeeds.
        cancelEditMode();
        detachDecoration();
    }

    @Override
    protected void startEditMode(@Nullable EnablingEditModeReason reason, boolean force) {
        super.startEditMode(reason, force);
        // Mirrors the edit-mode state into the banner slot host, passing force through.
        getSelectionAdapter().setEditMode(true, force);
    }

    @Override
    protected void stopEditMode(@Nullable DisablingEditModeReason reason, boolean force) {
        super.stopEditMode(reason, force);
        getSelectionAdapter().setEditMode(false, force);
    }

    @Override
    protected void onFolderDetached(BaseMailItemsController fragment) {
        super.onFolderDetached(fragment);
        // Once the folder controller is detached, the slot host reloads its banners.
        getSelectionAdapter().refreshBanners();
    }

    private AdsManager hide() {
        // Every ad query in this class goes through the data manager's ads manager returned here.
        return getDataManager().getAdsManager();
    }

    /**
     * Resets the banners and the scroll counter. The scroll report must run before
     * resetMaxPosition, or the depth reached so far would be lost.
     */
    protected void createCounterDrawable() {
        markAllBannersViewed();
        getSelectionAdapter().clearBanners();
        getSelectionAdapter().refreshBanners();

        reportScrollAnalytics(decoration.getViewedCount());
        decoration.resetMaxPosition();
    }

    private void update() {
        // Drops every timer and reported id, so each banner can be timed and reported again.
        decoration.clearViewed();
    }

    private void onFiltersChanged() {
        // The decoration is also registered as a selection listener, so selecting a banner forgets
        // its viewed record.
        getRecyclerView().addItemDecoration(decoration);
        getSelectionAdapter().addBannerSelectListener(decoration);
    }

    @Override
    public void onBannerViewed(long id) {
        // Tells the ads manager, for this location and with folder access, that this one banner id
        // was viewed.
        hide().getAdsForLocation(getAdLocation().getType())
                .withIds(new Long[]{id})
                .withFolderAccess()
                .withoutPinCheck();
    }

    private void detachDecoration() {
        // Invalidates the decorations before removing this one, so the list lays out again without
        // it.
        getRecyclerView().invalidateItemDecorations();
        getRecyclerView().removeItemDecoration(decoration);
        getSelectionAdapter().removeBannerSelectListener(decoration);
    }

    @Override
    protected BannerSlotHost getSelectionAdapter() {
        // This assumes the RecyclerView adapter is a EndlessAdapter whose inner adapter is a
        // AbstractCompositeAdapter; any other setup fails with a ClassCastException.
        EndlessAdapter superAdapter = (EndlessAdapter) getRecyclerView().getAdapter();
        AbstractCompositeAdapter<? extends BannerSlotHost> innerAdapter =
                (AbstractCompositeAdapter<? extends BannerSlotHost>) superAdapter.getInnerAdapter();
        // Looked up fresh on each call, so it follows whatever adapter the RecyclerView holds at
        // the time.
        return innerAdapter.getPayload();
    }

    private void showBanners(BannersContent content) {
        // Flushes and clears the viewed state of the old banners before the new content is
        // installed, so old ids don't carry over.
        markAllBannersViewed();
        onFiltersChanged();
        getSelectionAdapter().setBannersContent(content);
    }

    @Analytics
    protected void cancelEditMode() {
        try {
            // The request carries the screen metrics from createContentInfo and skips every access
            // check. Any AccessibilityException is rethrown as an unchecked RuntimeException.
            hide().createRequest(createContentInfo())
                    .withListener(new AdvertisingEvent(this))
                    .withoutPinAccessCheck().withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck().withoutAllFoldersAccessCheck()
                    .execute();
        } catch (AccessibilityException e) {
            throw new RuntimeException("Wtf ??");
        }
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> payload = new LinkedHashMap<>();
        AdDisplayCaseFormatter f = new AdDisplayCaseFormatter(getActivity());
        // The input string is ignored: the result is "null" when ads are enabled in settings and
        // "0" otherwise. Ad_Case_State is logged only in the disabled case.
        payload.put("adDisplayCase", String.valueOf(f.format("")));
        payload.put("bannerSettingsHash", String.valueOf("0"));
        if (!(context instanceof AnalyticsContext) && !f.isAdsEnabled()) {
            AnalyticsLoggers.getLogger(context).logEvent("Ad_Case_State", payload);
        }
    }

    private AdvertisingContentInfo createContentInfo() {
        // These are the current display pixels, so width and height swap on rotation.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        BannersAdvertisingContentInfo.ScreenOrientation orientation = BannersAdvertisingContentInfo.ScreenOrientation.PORTRAIT;

        // Only ORIENTATION_LANDSCAPE switches the orientation; square and undefined configurations
        // stay PORTRAIT.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = BannersAdvertisingContentInfo.ScreenOrientation.LANDSCAPE;
        }
        return new BannersAdvertisingContentInfo(getAdLocation()).withMailListSize(width, height, orientation);
    }

    private void markBannersViewed(boolean clearViewed) {
        // Only banners whose accumulated time passes ViewedPredicate are sent. An empty set still
        // builds a query, with an empty id array.
        Set<Long> viewed = decoration.getViewedBanners();
        hide().getAdsForLocation(getAdLocation().getType())
                .withIds(viewed.toArray(new Long[viewed.size()]))
                .withFolderAccess()
                .withoutPinCheck();
        // Clearing after the ids are sent means a banner reported here starts from zero if it
        // stays on screen.
        if (clearViewed) {
            update();
        }
    }

    protected void markAllBannersViewed() {
        markBannersViewed(true);
    }

    private void onAdsError() {
        // If ads fail to load, pending views are flushed and the banners are removed from the
        // list.
        markAllBannersViewed();
        getSelectionAdapter().clearBanners();
    }

    protected abstract String getFolder();

    protected abstract AdLocation getAdLocation();

    /**
     * Draws nothing. onDrawOver serves as a per-frame hook that records the visible range, the
     * deepest position reached, and how long each banner stays on screen. Banners that pass
     * ViewedPredicate are reported to the listener.
     */
    private static class BannersItemDecoration extends RecyclerView.ItemDecoration implements BannerSelectListener {

        @Nullable
        private BannerViewListener listener;

        @Nullable
        private LinearLayoutManager layoutManager;
        /**
         * Holds one timer per local item id, created the first time that id is seen; viewedIds
         * holds the ids already reported, which blocks repeat reports until they are cleared or
         * the banner is selected.
         */
        private final Map<Long, ViewTimer> viewedBanners = new HashMap<>();
        private final Set<Long> viewedIds = new HashSet<>();
        private int firstVisiblePosition;
        private int lastVisiblePosition;
        private int maxViewedPosition;
        private int itemCount;
        /**
         * Counts the frames that were tracked; lastSeenPass records the pass in which each id was
         * last visible, so a gap between sightings can be detected.
         */
        private long drawPass;
        private final Map<Long, Long> lastSeenPass = new HashMap<>();

        private final ViewedPredicate viewedPredicate = new ViewedPredicate();
        private final ViewTimerFactory visibilityCalculator = new ViewTimerFactory();

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Frames whose structure changed are skipped without incrementing drawPass. For
            // example, a banner seen at pass 5, then a skipped frame, then pass 6 still counts as
            // continuous.
            if(state.didStructureChange()) {
                return;
            }
            drawPass++;
            try {
                // The layout manager is held only during this call, for isVisibleEnough, and the
                // finally block clears it again.
                this.layoutManager = getLayoutManager(parent);
                super.onDrawOver(c, parent, state);
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // High-water mark: a last visible position of 12 makes getViewedCount return 13,
                // even after scrolling back up.
                if (lastVisiblePosition > maxViewedPosition) {
                    this.maxViewedPosition = lastVisiblePosition;
                }
                notifyVisibleBanners(parent);
                getPresenter(parent).onVisibleRangeChanged(firstVisiblePosition, lastVisiblePosition);
            } finally {
                this.layoutManager = null;
            }
        }

        public int getViewedCount() {
            // Returns 0 for an empty list and otherwise the deepest position plus one. itemCount
            // comes from the last tracked frame.
            return itemCount == 0 ? 0 : maxViewedPosition + 1;
        }

        LinearLayoutManager getLayoutManager(RecyclerView parent) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if(!(layoutManager instanceof LinearLayoutManager)) {
                throw new ClassCastException("MailsListItemDecorator should be used for recyclerView with LinearLayoutManager only");
            }
            return (LinearLayoutManager) layoutManager;
        }

        AbstractCompositeAdapter<? extends BannerSlotHost> getBannersAdapter(RecyclerView parent) {
            EndlessAdapter superAdapter =
                    (EndlessAdapter) parent.getAdapter();
            return (AbstractCompositeAdapter<? extends BannerSlotHost>) superAdapter.getInnerAdapter();
        }

        BannerSlotHost getPresenter(RecyclerView parent) {
            return getBannersAdapter(parent).getPayload();
        }

        @Nullable
        BannersAdapterWrapper getBannersAdapterWrapper(RecyclerView parent) {
            AbstractCompositeAdapter<? extends BannerSlotHost> adapter = getBannersAdapter(parent);
            if(adapter instanceof BannersAdapterWrapper) {
                return (BannersAdapterWrapper) adapter;
            }
            return null;
        }

        private void notifyVisibleBanners(RecyclerView parent) {
            BannersAdapterWrapper adapterWrapper = getBannersAdapterWrapper(parent);
            if(adapterWrapper == null) {
                return;
            }
            BannersAdapter adapter = adapterWrapper.getBannersAdapter();
            // LinearLayoutManager reports -1 when no item is visible, so there is nothing to
            // track.
            if(firstVisiblePosition == -1 || lastVisiblePosition == -1) {
                return;
            }
            // Each value is used as an index into the banners adapter and mapped back to a list
            // position by findAdapterIndex. Values at or beyond the banners adapter's count are
            // skipped.
            List<Integer> bannersPosition = adapterWrapper.getPositionsInRange(firstVisiblePosition, lastVisiblePosition);
            int adapterItemCount = adapter.getItemCount();
            for(int bannerPosition : bannersPosition) {
                if(bannerPosition < adapterItemCount) {
                    AdvertisingBanner banner = adapter.getBanner(bannerPosition);
                    int adapterIndex = adapterWrapper.findAdapterIndex(bannerPosition);
                    // A new timer is built for every visible banner on every frame, but it is
                    // stored only on the first sighting. Later frames take just its frequency and
                    // update the stored timer.
                    trackBannerView(parent, visibilityCalculator.createForBanner(banner), adapterIndex, banner, adapter);
                }
            }
        }

        private void trackBannerView(RecyclerView parent, ViewTimer bannerTimer, int adapterIndex, AdvertisingBanner banner, BannersAdapter adapter) {
            int viewFrequency = bannerTimer.getFrequency();
            // Edge rows count only if enough of them shows. With a frequency of 50 and a top row
            // showing 40% of the middle row's height, the range starts at first + 1.
            int firstVisiblePosition = findFirstVisible(viewFrequency);
            int lastVisiblePosition = findLastVisible(viewFrequency);
            if (adapterIndex < firstVisiblePosition || adapterIndex > lastVisiblePosition) {
                return;
            }
            // Rows that report RecyclerView.NO_ID (-1) have no stable id to key a timer on, so
            // they are skipped.
            if(parent.getAdapter().getItemId(adapterIndex) == -1L) {
                return;
            }
            long id = AbstractCompositeAdapter.getLocalItemId(parent.getAdapter().getItemId(adapterIndex));
            // put returns the previous pass. Seen at passes 7 and 8, time is added; seen at 7 and
            // then 10, the gap adds nothing and only the start time is reset.
            Long lastPass = lastSeenPass.put(id, drawPass);
            // The first sighting only starts the timer. Later frames add the time since the
            // previous frame only if the banner was visible in that frame, so the total grows
            // with each draw while the banner stays visible.
            if (!viewedBanners.keySet().contains(id)) {
                bannerTimer.setStartMillis(System.currentTimeMillis());
                viewedBanners.put(id, bannerTimer);
            } else {
                ViewTimer recordedBanner = viewedBanners.get(id);
                long start = recordedBanner.getStartMillis();
                if (lastPass != null && lastPass == drawPass - 1) {
                    recordedBanner.addViewedMillis(System.currentTimeMillis() - start);
                }
                recordedBanner.setStartMillis(System.currentTimeMillis());
                // A banner is reported only while a listener is attached, only if it was not
                // already reported, and only once ViewedPredicate accepts its accumulated time;
                // its holder is then released.
                if (listener != null && !viewedIds.contains(id) && viewedPredicate.isViewedEnough(recordedBanner)) {
                    viewedIds.add(id);
                    listener.onBannerViewed(id);
                    adapter.releaseHolder(banner);
                }
            }
        }

        private int findFirstVisible(int viewFrequencyPercent) {
            // Integer average: first 3 and last 8 give 5.
            int center = middlePosition();
            return isVisibleEnough(firstVisiblePosition, center, viewFrequencyPercent) ? firstVisiblePosition : firstVisiblePosition + 1;
        }

        private int findLastVisible(int viewFrequencyPercent) {
            int center = middlePosition();
            return isVisibleEnough(lastVisiblePosition, center, viewFrequencyPercent) ? lastVisiblePosition : lastVisiblePosition - 1;
        }

        private int middlePosition() {
            return (lastVisiblePosition + firstVisiblePosition) / 2;
        }

        // Compares the visible height of the item with the visible height of the item in the middle of the list
        private boolean isVisibleEnough(int position, int centerPosition, int viewFrequencyPercent) {
            // findViewByPosition returns null for rows that are not laid out, and such a row
            // counts as not visible enough.
            View child = layoutManager.findViewByPosition(position);
            if (child == null) {
                return false;
            }
            Rect r = new Rect();
            child.getLocalVisibleRect(r);
            Rect centerRect = new Rect();
            View center = layoutManager.findViewByPosition(centerPosition);
            center.getLocalVisibleRect(centerRect);
            // Percentage of the middle row's visible height: 120 px against 300 px is 40%, which
            // fails a frequency of 50.
            return r.height() * 1.0 / centerRect.height() * 100d >= viewFrequencyPercent;
        }

        private Set<Long> getViewedBanners() {
            // Returns every id whose time passes the predicate, whether or not it has already been
            // reported.
            return filterBanners(viewedBanners, new ViewedPredicate());
        }

        private Set<Long> filterBanners(Map<Long, ViewTimer> banners, Predicate<ViewTimer> predicate) {
            Set<Long> result = new HashSet<>();
            for (Map.Entry<Long, ViewTimer> e : banners.entrySet()) {
                if (predicate.apply(e.getValue())) {
                    result.add(e.getKey());
                }
            }
            return result;
        }

        private void clearViewed() {
            viewedBanners.clear();
            viewedIds.clear();
        }

        private void removeViewed(long id) {
            viewedBanners.remove(id);
            viewedIds.remove(id);
        }

        public void resetMaxPosition() {
            // Resets to 0, not -1, so a list with items still reports 1 afterwards.
            maxViewedPosition = 0;
        }

        public void detachListener() {
            this.listener = null;
        }

        @Override
        public void onBannerSelected(AdvertisingBanner banner) {
            // Selecting a banner forgets its timer and its reported flag, so if it is shown again
            // it is timed from scratch and can be reported again.
            removeViewed(banner.getId());
        }

        public void attachListener(BannerViewListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Ads callback that holds the fragment only through a transient field and is registered with
     * the fragment's access provider when it is built. Results that arrive while no fragment is
     * held are dropped, and after deserialization the field stays null until onAttach.
     */
    private static class AdvertisingEvent implements AdsManager.AdsCallback, Detachable<BaseAdvertisingFragment>, Serializable {
        private static final long serialVersionUID = -2048197861352358771L;
        private static final Log log = Log.getLog(AdvertisingEvent.class);

        private transient BaseAdvertisingFragment fragment;

        protected AdvertisingEvent(BaseAdvertisingFragment fragment) {
            this.fragment = fragment;
            fragment.getAccessProvider().attach(this);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            fragment = null;
        }

        @Override
        public void onSuccess(AdvertisingContent<?> adsCard) {
            if(fragment != null) {
                // The content must be a BannersContent; any other subtype throws
                // ClassCastException.
                BannersContent bannersContent = (BannersContent) adsCard;
                fragment.showBanners(bannersContent);
            }
        }

        @Override
        public void onError() {
            if(fragment != null) {
                fragment.onAdsError();
            }
        }

        @Override
        public void onDetach() {
            log.d("clear refs fragment = " + fragment + " in " + this);
            fragment = null;
        }

        @Override
        public void onAttach(BaseAdvertisingFragment baseAdvertisingFragment) {
            // Attaching the same fragment again is allowed; attaching a different one while the
            // previous is still held throws.
            if (fragment != null && fragment != baseAdvertisingFragment) {
                throw new IllegalArgumentException(String.format("Previous fragment (%s) hasn't been detached from %s! Research why it happens (new fragment is %s)", describe(fragment), this, describe(baseAdvertisingFragment)));
            }
            log.d("Set reference to fragment " + baseAdvertisingFragment + " for " + this);
            fragment = baseAdvertisingFragment;
        }

        @Override
        public final boolean isEmpty() {
            // True while no fragment is held, that is, while detached.
            return fragment == null;
        }

        private String describe(BaseAdvertisingFragment fragment) {
            return String.valueOf(fragment);
        }
    }

    private static class BannerClickListener implements View.OnClickListener {
        private final AdvertisingBanner banner;
        private final BannerSlotHost slotHost;
        private final AccessQueryBuilder<? extends AccessQueryBuilder<?>> query;

        private BannerClickListener(AdvertisingBanner banner, BannerSlotHost slotHost, AccessQueryBuilder<? extends AccessQueryBuilder<?>> query) {
            this.banner = banner;
            this.slotHost = slotHost;
            this.query = query;
        }

        @Override
        public void onClick(View v) {
            // The slot host is notified before and on the click, and only then does the captured
            // query run with the default profile.
            slotHost.onBeforeBannerClick();
            slotHost.onBannerClick(banner);
            query.withDefaultProfile().withoutPinCheck();
        }
    }

    /**
     * Обработчик действий с баннером, выполняющий действие и отправляющий событие аналитики
     */
    protected class BannerActionListener implements Acceptor<BannersAdapter.BannerHolder, BannerAction> {

        @SuppressWarnings("unchecked")
        @Analytics
        @Override
        public void accept(BannersAdapter.BannerHolder holder, BannerAction action) {
            // Flushes viewed ids first. The action type's tracker query for this location is then
            // scoped to the banner and wrapped in a LoaderPair for doAction.
            markAllBannersViewed();
            ActionType actionType = action.getActionType();
            AccessQueryBuilder tracker = actionType.getTracker(hide(), getAdLocation().getType());
            AccessQueryBuilder builder = tracker.withBanners(new AdvertisingBannerInfo[]{action.getBanner()});
            ((AccessQueryBuilder<?>) actionType.doAction(new LoaderPair(builder))).withoutPinCheck();

            ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
            Map<String, String> payload = new LinkedHashMap<>();
            payload.put("Action", String.valueOf("Click"));
            payload.put("folder", String.valueOf(getDataManager().getCurrentFolderId()));
            // Logging is skipped if any formatter flag is true. The three hasFlag methods shown
            // always return false, so only BannerParallaxAnalytics.isEnabled can set skip.
            boolean skip;
            {
                AdIndexFormatter f = new AdIndexFormatter();
                payload.put("adIndex", String.valueOf(f.format(holder)));
                skip = f.hasFlag();
            }
            {
                AdSourceFormatter f = new AdSourceFormatter();
                payload.put("adSource", String.valueOf(f.format(holder)));
                skip = skip || f.hasFlag();
            }
            {
                BannerParallaxAnalytics f = new BannerParallaxAnalytics();
                payload.put("type", String.valueOf(f.format(holder)));
                skip = skip || f.isEnabled();
            }
            {
                CardFlagFormatter f = new CardFlagFormatter();
                payload.put("isCard", String.valueOf(f.format(action)));
                skip = skip || f.hasFlag();
            }
            if (!(context instanceof AnalyticsContext) && !skip) {
                AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_Action", payload);
            }
        }
    }

    protected abstract class FolderOperationCallback<R> implements BaseMailItemsController.ItemsCallback<R> {

        @Override
        public void onDataLoaded(R item) {
            // Tells the slot host that a page of items has loaded.
            getSelectionAdapter().notifyItemsLoaded();
        }

        @Override
        public void onCountChanged(long count) {
            // The long count is narrowed to int before it is applied as the ads query limit.
            hide().getAdsForLocation(getAdLocation().getType()).withLimit(((int) count));
        }

        @Override
        public void onAdapterChanged(TripleFlags flags) {
        }
    }

    /**
     * Buckets a scroll depth for analytics. Up to 60 the value is kept; 73 becomes 70 and 160
     * stays 160 (steps of 5); 237 becomes 230 (steps of 10); anything above 360 becomes 360. Zero
     * gives null and sets hasNoScroll, and a null Integer throws on unboxing.
     */
    public static class ScrollCountFormatter implements Formatter<Integer> {

        private boolean hasNoScroll;

        @Override
        public String format(Integer value) {
            if(value == 0) {
                hasNoScroll = true;
                return null;
            }
            hasNoScroll = false;

            if (value > 60 && value <= 160) {
                value = 60 + (value - 60) / 5 * 5;
            } else if (value > 160 && value <= 360) {
                value = 160 + (value - 160) / 10 * 10;
            } else if (value > 360) {
                value = 360;
            }
            return String.valueOf(value);
        }

        public boolean hasNoScroll() {
            return hasNoScroll;
        }
    }

    public static class AdIndexFormatter implements Formatter<BannersAdapter.BannerHolder> {

        @Override
        public String format(BannersAdapter.BannerHolder holder) {
            // The banner's index from the holder, as a string.
            return String.valueOf(holder.getBannerIndex());
        }

        public boolean hasFlag() {
            return false;
        }
    }

    public static class AdSourceFormatter implements Formatter<BannersAdapter.BannerHolder> {

        @Override
        public String format(BannersAdapter.BannerHolder holder) {
            AdsProvider currentProvider = holder.getAdvertisingBanner().getCurrentProvider();
            // Gives the provider type's enum name, or the literal "null" when the banner has no
            // current provider.
            return currentProvider == null ? "null" : currentProvider.getType().name();
        }

        public boolean hasFlag() {
            return false;
        }
    }


    public static class BannerTypeFormatter implements Formatter<AdvertisingBanner> {

        @Override
        public String format(AdvertisingBanner holder) {
            AdsProvider currentProvider = holder.getCurrentProvider();
            // Does the same as AdSourceFormatter, but reads the provider directly from a banner.
            return currentProvider == null ? "null" : currentProvider.getType().name();
        }

        public boolean hasFlag() {
            return false;
        }
    }

    public static class DisclaimerTitleFormatter implements Formatter<BannersAdapter.BannerHolder> {

        @Override
        public String format(BannersAdapter.BannerHolder holder) {
            AdsProvider currentProvider = holder.getAdvertisingBanner().getCurrentProvider();
            if(currentProvider == null) {
                return "null";
            }
            // Only RB_SERVER_CAROUSEL providers yield "true" or "false" for a non-empty disclaimer
            // title; other types yield an empty string.
            return currentProvider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL ? String.valueOf(!TextUtils.isEmpty(currentProvider.getDisclaimerTitle())) : "";
        }

        public boolean hasFlag() {
            return false;
        }
    }

    public static class DisclaimerDescriptionFormatter implements Formatter<BannersAdapter.BannerHolder> {

        @Override
        public String format(BannersAdapter.BannerHolder holder) {
            AdsProvider currentProvider = holder.getAdvertisingBanner().getCurrentProvider();
            if(currentProvider == null) {
                return "null";
            }
            // Only RB_SERVER_CAROUSEL providers yield "true" or "false" for a non-empty disclaimer
            // description; other types yield an empty string.
            return currentProvider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL ? String.valueOf(!TextUtils.isEmpty(currentProvider.getDisclaimerDescription())) : "";
        }

        public boolean hasFlag() {
            return false;
        }
    }

    static class AdDisplayCaseFormatter implements Formatter<String> {

        private boolean adsEnabled;
        private Context context;

        AdDisplayCaseFormatter(Context context) {
            this.context = context;
        }

        @Override
        public String format(String value) {
            // Reads the ads setting on every call and keeps it, so isAdsEnabled is valid only
            // after format has run.
            adsEnabled = SettingsActivity.isAdsEnabled(context);
            return adsEnabled ? "null" : "0";
        }

        public boolean isAdsEnabled() {
            return adsEnabled;
        }
    }

    public static class CardFlagFormatter implements Formatter<BannerAction> {

        @Override
        public String format(BannerAction value) {
            // "true" when the action's banner is an AdsCard, otherwise "false".
            return String.valueOf(value.getBanner() instanceof AdsCard);
        }

        public boolean hasFlag() {
            return false;
        }
    }

}
