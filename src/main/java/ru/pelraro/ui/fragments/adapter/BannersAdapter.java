/*
 * Shows advertising banners as rows of a mail list, choosing a row layout and view holder per
 * banner from its current provider and the user's avatar and snippet settings. Banner content
 * arrives through updateBanners, which drops closed banners, advances each banner, creates one
 * controller per banner and refreshes the list. RecyclerView callbacks route each view holder to
 * the controller of its banner in holdersByBanner, and that controller fills or releases the row.
 * Removal comes from a user close, an alternate close or a controller data reset; each removal
 * deletes the banner, releases its controller and notifies the list. Most user-visible steps also
 * send an analytics event, unless a formatter flag or an AnalyticsContext suppresses it.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BannerDebugActivity;
import ru.pelraro.ui.fragments.CardsRecyclerView;
import ru.pelraro.ui.fragments.mailbox.AdClickListenerFactory;
import ru.pelraro.ui.fragments.mailbox.AdvertisingBannerAnalytics;
import ru.pelraro.ui.fragments.mailbox.BaseAdvertisingFragment;
import ru.pelraro.ui.fragments.mailbox.BannerParallaxAnalytics;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.ParallaxView;
import ru.pelraro.ui.fragments.view.FramedImageView;
import ru.pelraro.ui.fragments.view.RoundedImageView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsBinding;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Serves as the list adapter and as the listener for its own rows and controllers: the
 * controllers, the view holders (it is their BannerReadyListener) and the slot host all call back
 * into this single object, so every change to the banner list runs through it.
 */
@LogConfig(logLevel = Level.D, logTag = "BannersAdapter")
public class BannersAdapter extends QuickActionAdapter implements MultiProviderBannerBinder.BannerLoadListener,
        BannerReadyListener,
        BannerSelectListener,
        BannerSlotHost.EditModeListener,
        BannerSlotHost.ScrollListener,
        BannerSlotHost.ClickListener,
        BannerSlotHost.LifecycleListener,
        BannerSlotHost.PinListener,
        BannerSlotHost.ReloadListener,
        BannerSlotHost.BannersContentListener {

    /**
     * Bound to the main looper so that callbacks from controllers can be re-posted and touch the
     * banner list and the adapter notifications on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Log LOG = Log.getLog(BannersAdapter.class);
    /**
     * Margin factors passed to the text holders: snippet layouts use the expanded factor, and the
     * other two appearance layouts use the default factor.
     */
    static final int DEFAULT_MARGIN_FACTOR = 0;
    static final int EXPAND_MARGIN_FACTOR = 1;
    /**
     * Snippet line counts handed to the holders: one line when snippets are off, two when they are
     * on.
     */
    static final int SIMPLE_SNIPPET_LINES_COUNT = 1;
    static final int EXPAND_SNIPPET_LINES_COUNT = 2;

    /**
     * Adapter positions are indexes into this list, so every structural change must be followed by
     * a matching notify call.
     */
    private final List<AdvertisingBanner> banners = new ArrayList<>();
    /**
     * One controller per banner, found through the banner's equals and hashCode; an entry lives
     * until clear or releaseBannerHolder removes it, even while its row is off screen.
     */
    private final Map<AdvertisingBanner, AdBanner> holdersByBanner = new HashMap<>();
    /**
     * Weak, so the adapter does not keep the activity alive; get() may return null by the time a
     * controller is created.
     */
    private final WeakReference<Activity> activityRef;
    private final long folderId;
    private Acceptor contentListener;
    private AdClickListenerFactory mailItemsProvider;
    /**
     * Two-bit value from computeAppearanceFlags; it is recomputed when an observer registers and
     * when either appearance preference changes.
     */
    private int appearanceFlags;
    /**
     * A HashSet, so listeners are called in no fixed order and the same listener is only held
     * once.
     */
    private final Set<BannerRemovalListener> removalListeners = new HashSet<>();
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to its change
     * listeners, and an unreferenced listener could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new ThemeChangeListener();
    /**
     * Read by getOrCreateHolder to switch tracking on each controller; set to false while edit
     * mode is visible.
     */
    private boolean enabled = true;
    /**
     * The one parallax holder currently bound; when a different parallax holder is bound, this one
     * is first handed back to its banner's controller.
     */
    @Nullable
    private BannerHolder swipeHolder;

    /**
     * Supplies the "folder" value of every analytics event sent by the adapter.
     */
    @Keep
    private long getFolderId() {
        return folderId;
    }

    /**
     * The activity is held weakly and passed to each controller when it is created; folderId only
     * labels analytics events.
     */
    public BannersAdapter(Context context, Activity activity, long folderId) {
        super(context);
        // Item ids come from getItemId, so RecyclerView can keep a banner's row through
        // notifyDataSetChanged; this has to be set before any observer registers, or RecyclerView
        // throws.
        setHasStableIds(true);
        activityRef = new WeakReference<>(activity);
        this.folderId = folderId;
    }

    @Override
    public QuickActionsBinding createQuickActions(int position, QuickActionsListener quickActionsListener) {
        LOG.d("create QA ActionsAdapterImpl");
        // Builds the swipe actions for the row at this position; the list may be empty if neither
        // the debug nor the close action applies.
        return new QuickActionsItem(buildQuickActions(position), quickActionsListener);
    }

    @Override
    public View createItemView(ViewGroup quickActionLayout, int viewType) {
        // viewType is an ItemViewType ordinal produced by getItemViewType, so reordering the enum
        // constants changes which layout each stored type means.
        ItemViewType itemViewType = ItemViewType.values()[viewType];
        return inflateItemView(itemViewType);
    }

    @Override
    public RecyclerView.ViewHolder createQuickActionViewHolder(QuickActionView itemView, int viewType) {
        // Goes to this adapter's createViewHolder, which hands the adapter to the holder as its
        // click listener.
        return createViewHolder(itemView, viewType);
    }

    @Override
    @Analytics
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBanner((BannerHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attach, detach and recycle each call the base class first and then tell the banner's
        // controller; see attachHolder, detachHolder and recycleHolder.
        attachHolder(((BannerHolder) holder));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder(((BannerHolder) holder));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder(((BannerHolder) holder));
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Each registering observer also registers the preference listener and recomputes the
        // flags, so rows created afterwards reflect the current avatar and snippet settings.
        super.registerAdapterDataObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(prefsListener);
        appearanceFlags = computeAppearanceFlags();
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // Stops the appearance updates once the list no longer observes the adapter.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    public void setMailItemsProvider(AdClickListenerFactory mailItemsProvider) {
        this.mailItemsProvider = mailItemsProvider;
    }

    public void setContentListener(Acceptor adsListener) {
        this.contentListener = adsListener;
    }

    /**
     * Throws instead of returning -1, so callers that may race with a removal, such as the posted
     * runnables, check contains first.
     */
    public int getBannerPosition(AdvertisingBanner banner) {
        int bannerPosition =  getBanners().indexOf(banner);
        if (bannerPosition == -1) {
            throw new IllegalStateException("Banner : " + banner + " doesn't exist in  current dataSet ");
        }
        return bannerPosition;
    }

    // Bit 0: avatars shown, bit 1: snippets shown; indexes the first ItemViewType values.
    private int computeAppearanceFlags() {
        Context context = getContext();
        return (BaseSettingsActivity.isAvatarsEnabled(context) ? 1 : 0)
                + ((BaseSettingsActivity.isSnippetsEnabled(context) ? 1 : 0) << 1);
    }

    /**
     * Drops every banner and controller and redraws the list as empty.
     */
    public void reset() {
        clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the controller of the banner at this position, creating one if needed, and calls
     * its onHide.
     */
    public void clickBannerAt(int position) {
        final AdvertisingBanner banner = getBanner(position);
        getOrCreateHolder(banner).onHide();
    }

    @Override
    public int getItemViewType(int position) {
        AdvertisingBanner banner = getBanner(position);
        AdsProvider adsProvider = banner.getCurrentProvider();
        AdsProvider.Type type = adsProvider.getType();
        AdsProvider.BannerType bannerType = adsProvider.getBannerType();
        // For example, with avatars on and snippets off the flags are 1; a plain RB_SERVER banner
        // whose banner type is not PARALLAX then gets AVATAR_NO_SNIPPET, while a FACEBOOK_BIG
        // banner gets FACEBOOK_BIG_BANNER whatever the flags.
        ItemViewType itemViewType = ItemViewType.find(appearanceFlags, type, bannerType);
        return itemViewType.ordinal();
    }

    /**
     * Unbinds the banner's current view holder through its controller if both exist; the
     * controller stays in the map.
     */
    public void releaseHolder(AdvertisingBanner banner) {
        AdBanner adBanner = findHolder(banner);
        if (adBanner != null) {
            final BannerHolder holder = adBanner.getHolder();
            if (holder != null) {
                holder.unbind();
            }
        }
    }

    /**
     * Empties the banner list and unbinds and forgets every controller; it sends no notification,
     * so callers must notify the list themselves.
     */
    private void clear() {
        LOG.d("clear");
        // Runs while the controllers are still in the map; afterwards getOrCreateHolder would
        // create a new controller for the swipe holder's banner that would outlive the clear.
        unbindSwipeHolder();
        banners.clear();
        for (AdBanner bannerHolder : holdersByBanner.values()) {
            if (bannerHolder.getHolder() != null) {
                bannerHolder.unbind();
            }
        }
        holdersByBanner.clear();
    }

    /**
     * Gives the tracked parallax holder back to its banner's controller through onHolderBound and
     * then forgets it.
     */
    private void unbindSwipeHolder() {
        if (swipeHolder != null) {
            getOrCreateHolder(swipeHolder.banner).onHolderBound(swipeHolder);
            swipeHolder = null;
        }
    }

    private View inflateItemView(BannersAdapter.ItemViewType itemViewType) {
        // Inflated without a parent, so the root layout parameters of the item layout are not
        // applied here.
        return LayoutInflater.from(getContext()).inflate(itemViewType.getItemViewResource(), null);
    }

    /**
     * The adapter is passed as the BannerReadyListener, so close actions from a holder, such as
     * the parallax close button, come back to onBannerCloseAlt.
     */
    public BannerHolder createViewHolder(QuickActionView itemView, int type) {
        ItemViewType itemViewType = ItemViewType.values()[type];
        return itemViewType.createHolder(itemView, contentListener, this);
    }

    @Override
    public long getItemId(int position) {
        // The id is that of the banner's current provider, not of the banner, so it follows
        // whichever provider the banner shows.
        AdvertisingBanner ad = banners.get(position);
        return ad.getCurrentProvider().getId();
    }

    /**
     * At most two actions, in a fixed order: the debug action first, then the close action.
     */
    private List<QuickAction> buildQuickActions(int position) {
        List<QuickAction> quickActions = new ArrayList<>();
        AdvertisingBanner banner = getBanner(position);
        // The debug action is added only in alpha or debug builds and opens BannerDebugActivity
        // for this banner.
        if (BannerDebugActivity.isAlphaOrDebugBuild()) {
            quickActions.add(new QuickAction(R.drawable.ic_keyboard_toolbar_tabs_car, createDebugListener(banner)));
        }
        // The close action needs both the banner to allow closing and its controller to report
        // that it can show; the click listener comes from mailItemsProvider.
        if (banner.canBeClosed() && findHolder(banner).canShow()) {
            View.OnClickListener clickListener = mailItemsProvider.createClickListener(banner);
            quickActions.add(new QuickAction(R.drawable.ic_list_banner_close_contrast, clickListener));
        }
        return quickActions;
    }

    @NonNull
    private View.OnClickListener createDebugListener(AdvertisingBanner banner) {
        // The listener reads the live controller map at click time, so it sees the controller that
        // exists when tapped, not when the action was built.
        return new DebugInfoClickListener(banner, holdersByBanner);
    }

    @Override
    public int getItemCount() {
        return getBanners().size();
    }

    private List<AdvertisingBanner> getBanners() {
        return banners;
    }

    @Analytics
    public void bindBanner(BannerHolder holder, int position) {
        // Runs first so the base quick-action binding is in place before the controller fills the
        // row.
        super.onBindViewHolder(holder, position);
        LOG.d("bindView " + position);
        // Must run before the controller binds, so a previously bound parallax holder is returned
        // to its own controller first.
        bindSwipeHolder(holder);
        getOrCreateHolder(getBanner(position)).bind(holder);

        Context context = getContext();
        // A LinkedHashMap keeps the parameters in insertion order in the logged event.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("folder", String.valueOf(getFolderId()));

        BaseAdvertisingFragment.AdSourceFormatter adSourceFormatter = new BaseAdvertisingFragment.AdSourceFormatter();
        params.put("adSource", String.valueOf(adSourceFormatter.format(holder)));
        // Each formatter can suppress the event; the flags are combined with OR, so any one set
        // flag skips it.
        boolean skipEvent = adSourceFormatter.hasFlag();

        BannerParallaxAnalytics bannerParallaxAnalytics = new BannerParallaxAnalytics();
        params.put("type", String.valueOf(bannerParallaxAnalytics.format(holder)));
        skipEvent = skipEvent || bannerParallaxAnalytics.isEnabled();

        BaseAdvertisingFragment.DisclaimerTitleFormatter disclaimerTitleFormatter = new BaseAdvertisingFragment.DisclaimerTitleFormatter();
        params.put("isDisclaimer", String.valueOf(disclaimerTitleFormatter.format(holder)));
        skipEvent = skipEvent || disclaimerTitleFormatter.hasFlag();

        BaseAdvertisingFragment.DisclaimerDescriptionFormatter disclaimerDescriptionFormatter = new BaseAdvertisingFragment.DisclaimerDescriptionFormatter();
        params.put("isDisclaimerDesc", String.valueOf(disclaimerDescriptionFormatter.format(holder)));
        skipEvent = skipEvent || disclaimerDescriptionFormatter.hasFlag();

        params.put("adIndex", String.valueOf(position));

        // No event is sent when the context is itself an AnalyticsContext.
        if (!(context instanceof AnalyticsContext) && !skipEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_View", params);
        }
    }

    /**
     * Only parallax holders are tracked; binding the same holder again leaves the tracking
     * unchanged.
     */
    private void bindSwipeHolder(BannerHolder holder) {
        if (holder instanceof BannersAdapter.ParallaxBannerHolder && holder != swipeHolder) {
            unbindSwipeHolder();
            swipeHolder = holder;
        }
    }

    /**
     * Clears the holder's extras, and in subclasses its images, so a reused row shows nothing from
     * the previous banner.
     */
    public void recycleHolder(BannerHolder holder) {
        super.onViewRecycled(holder);
        holder.clearExtras();
    }

    /**
     * The banner is read from the holder itself, so the holder must have been bound before it is
     * attached.
     */
    public void attachHolder(BannerHolder holder) {
        super.onViewAttachedToWindow(holder);
        onBannerAttached(holder.getAdvertisingBanner());
    }

    public void detachHolder(BannerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        onBannerDetached(holder.getAdvertisingBanner());
    }

    public AdvertisingBanner getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public Object getItemKey(int position) {
        return getItemId(position);
    }

    /**
     * Gets or creates the controller of an attached banner and calls its onUnbind.
     */
    protected void onBannerAttached(final AdvertisingBanner banner) {
        AdBanner holder = getOrCreateHolder(banner);
        holder.onUnbind();
    }

    protected void onBannerDetached(final AdvertisingBanner banner) {
        // Called when the row leaves the window; the controller stays in the map, so the banner
        // keeps its state while scrolled away.
        getOrCreateHolder(banner).unbind();
    }

    /**
     * Compares as sets in both directions, so order and duplicates are ignored: current [A, B] and
     * new [B, A] count as the same and nothing is rebuilt.
     */
    private boolean isSameContent(final BannersContent content) {
        return getBanners().containsAll(content.getBanners())
                && content.getBanners().containsAll(getBanners());
    }

    @Analytics
    public void updateBanners(BannersContent bannersContent) {
        if (bannersContent == null) {
            throw new IllegalArgumentException("Invalid arguments. Ads content == null");
        }

        // A rebuild replaces everything: old controllers are unbound and dropped, and new ones are
        // created for the new banners.
        if (!isSameContent(bannersContent)) {
            clear();
            Collection<AdvertisingBanner> banners = bannersContent.getBanners();
            // Copied into a new list, so the filter never changes the collection held by the
            // content.
            List<AdvertisingBanner> filtered = filterClosed(new ArrayList<>(banners));
            getBanners().addAll(filtered);
            // Calls moveToNext on every banner that is kept, before any controller exists for it.
            advanceBanners();
            // Creates all controllers up front instead of on first bind, so each banner is tracked
            // even before its row is shown.
            ensureHolders();
            notifyDataSetChanged();
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // The marker is set when format sees non-null content; "Bad_Ad_Error" is logged only when
        // the marker stays unset.
        InsertedContentMarker contentMarker = new InsertedContentMarker();
        params.put("Error", String.valueOf(contentMarker.format(bannersContent)));
        if (!(context instanceof AnalyticsContext) && !contentMarker.isInserted()) {
            AnalyticsLoggers.getLogger(context).logEvent("Bad_Ad_Error", params);
        }
    }

    /**
     * Formatter that always returns the same label and records whether it was given content.
     */
    static class InsertedContentMarker implements Formatter<AdvertisingContent> {

        private boolean inserted;

        @Override
        public String format(AdvertisingContent content) {
            if (content != null) {
                inserted = true;
            }
            return "Insert_In_Messages_List";
        }

        public boolean isInserted() {
            return inserted;
        }
    }

    /**
     * Advances every banner in the current list in list order.
     */
    private void advanceBanners() {
        for (AdvertisingBanner banner : banners) {
            banner.moveToNext();
        }
    }

    /**
     * getOrCreateHolder also applies the current tracking setting to each controller.
     */
    private void ensureHolders() {
        for (AdvertisingBanner banner : banners) {
            getOrCreateHolder(banner);
        }
    }

    /**
     * A banner with a close timestamp of 0 is kept; any other value drops it.
     */
    private List<AdvertisingBanner> filterClosed(List<AdvertisingBanner> banners) {
        List<AdvertisingBanner> allowed = new ArrayList<>();
        for (AdvertisingBanner banner : banners) {
            if (banner.getCloseTimestamp() == 0) {
                allowed.add(banner);
            }
        }
        return allowed;
    }

    /**
     * The position is read before the removal, because notifyItemRemoved needs the old index; a
     * banner that is not in the list makes getBannerPosition throw.
     */
    private void removeBanner(AdvertisingBanner banner) {
        int bannerPosition = getBannerPosition(banner);
        getBanners().remove(banner);
        releaseBannerHolder(banner);
        notifyItemRemoved(bannerPosition);
    }

    /**
     * Unbinds the controller only while it holds a view holder, then drops it from the map, so a
     * later lookup creates a new controller.
     */
    private void releaseBannerHolder(AdvertisingBanner banner) {
        AdBanner holder = holdersByBanner.get(banner);
        if (holder != null) {
            if (holder.getHolder() != null) {
                holder.unbind();
            }
            holdersByBanner.remove(banner);
        }
    }

    @Nullable
    private AdBanner findHolder(AdvertisingBanner banner) {
        return holdersByBanner.get(banner);
    }

    /**
     * Returns the banner's controller, creating and storing one on first use.
     */
    private AdBanner getOrCreateHolder(AdvertisingBanner banner) {
        AdBanner holder = holdersByBanner.get(banner);
        if (holder == null) {
            holder = createController(banner);
            holdersByBanner.put(banner, holder);
        }
        // Applied on every lookup, so a change to enabled reaches a controller the next time it is
        // looked up, not at once.
        holder.setTrackingEnabled(isEnabled());
        return holder;
    }

    protected AdBanner createController(AdvertisingBanner banner) {
        // The location type comes from the banner's content, and the activity may be null if it
        // was already collected.
        MultiProviderBannerBinder controller = new MultiProviderBannerBinder(getContext(), activityRef.get(), banner,
                banner.getBannersContent().getLocation().getType());
        controller.setLoadListener(this);
        // onDataChanged does nothing; only a data reset has an effect, and it removes the banner
        // from the list.
        controller.setParentBinder(new AdsDataListener() {
            @Override
            public void onDataChanged() {
                // empty
            }

            @Override
            public void onDataReset() {
                // Posted to the main thread; by the time it runs the banner may have been removed
                // already, which is why the contains check comes first.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!banners.contains(banner)) {
                            return;
                        }
                        int bannerPosition = getBannerPosition(banner);
                        // Listeners get the position the banner had before removal, since
                        // removeBanner runs only after all of them.
                        for (BannerRemovalListener l : removalListeners) {
                            l.onBannerRemoved(banner, bannerPosition);
                        }
                        removeBanner(banner);
                    }
                });

            }
        });
        return controller;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only stored; controllers pick up the new value the next time getOrCreateHolder returns them.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @Analytics
    public void onBannerSelected(AdvertisingBanner banner) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Close"));
        params.put("folder", String.valueOf(getFolderId()));

        BaseAdvertisingFragment.BannerTypeFormatter bannerTypeFormatter = new BaseAdvertisingFragment.BannerTypeFormatter();
        params.put("adSource", String.valueOf(bannerTypeFormatter.format(banner)));
        boolean skipEvent = bannerTypeFormatter.hasFlag();

        // Built on the live banner list, so the index is read at format time; a banner not in the
        // list gives -1.
        BannerIndexFormatter bannerIndexFormatter = new BannerIndexFormatter(getBanners());
        params.put("adIndex", String.valueOf(bannerIndexFormatter.format(banner)));
        skipEvent = skipEvent || bannerIndexFormatter.isEnabled();

        AdvertisingBannerAnalytics advertisingBannerAnalytics = new AdvertisingBannerAnalytics();
        params.put("type", String.valueOf(advertisingBannerAnalytics.format(banner)));
        skipEvent = skipEvent || advertisingBannerAnalytics.isEnabled();

        if (!(context instanceof AnalyticsContext) && !skipEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_Action", params);
        }
        removeBanner(banner);
    }

    @Override
    @Analytics
    public void onBannerCloseAlt(AdvertisingBanner banner) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("CloseAlt"));
        params.put("folder", String.valueOf(getFolderId()));

        BaseAdvertisingFragment.BannerTypeFormatter bannerTypeFormatter = new BaseAdvertisingFragment.BannerTypeFormatter();
        params.put("adSource", String.valueOf(bannerTypeFormatter.format(banner)));
        boolean skipEvent = bannerTypeFormatter.hasFlag();

        BannerIndexFormatter bannerIndexFormatter = new BannerIndexFormatter(getBanners());
        params.put("adIndex", String.valueOf(bannerIndexFormatter.format(banner)));
        skipEvent = skipEvent || bannerIndexFormatter.isEnabled();

        AdvertisingBannerAnalytics advertisingBannerAnalytics = new AdvertisingBannerAnalytics();
        params.put("type", String.valueOf(advertisingBannerAnalytics.format(banner)));
        skipEvent = skipEvent || advertisingBannerAnalytics.isEnabled();

        if (!(context instanceof AnalyticsContext) && !skipEvent) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_Action", params);
        }
        // After removal, the closing is reported for the provider that was shown
        // (withoutAllAccessChecks sends the closed-by-user statistics).
        removeBanner(banner);
        AdsManager manager = getAdsManager();
        manager.getAdsForLocation(banner.getBannersContent().getLocation().getType())
                .withBanners(new AdvertisingBannerInfo[]{banner.getCurrentProvider()})
                .withoutAllAccessChecks();
    }

    /**
     * Formats a banner as its index in the given list.
     */
    static class BannerIndexFormatter implements Formatter<AdvertisingBanner> {

        private final List<AdvertisingBanner> banners;

        BannerIndexFormatter(List<AdvertisingBanner> banners) {
            this.banners = banners;
        }

        @Override
        public String format(AdvertisingBanner value) {
            return String.valueOf(banners.indexOf(value));
        }

        /**
         * Always false, so this formatter never suppresses an event.
         */
        public boolean isEnabled() {
            return false;
        }
    }

    private AdsManager getAdsManager() {
        return CommonDataManager.getInstance(getContext()).getAdsManager();
    }

    @Override
    public void setEditMode(boolean visible, boolean animated) {
        setEnabled(!visible);
    }

    @Override
    public void onBannersReset() {
        reset();
    }

    @Override
    public void onBannersContentLoaded(BannersContent content) {
        updateBanners(content);
    }

    @Override
    public void onMailItemsProviderSet(AdClickListenerFactory provider) {
        setMailItemsProvider(provider);
    }

    @Override
    public void onContentListenerSet(Acceptor<BannerHolder, BannerAction> listener) {
        setContentListener(listener);
    }

    @Override
    public void onMailItemsAppeared() {
        // A full refresh, so every visible row is bound again.
        LOG.d("OnMailItemsAppeared");
        notifyDataSetChanged();
    }

    @Override
    public void onBannerLoaded(final MultiProviderBannerBinder holder) {
        // The position is looked up on the main thread when the post runs. If the banner is
        // already gone by then, the update is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!banners.contains(holder.getBanner())) {
                    return;
                }
                notifyItemChanged(getBannerPosition(holder.getBanner()));
            }
        });
    }

    /**
     * Listeners are told about banners removed by a controller data reset, not about user closes.
     */
    public void addRemovalListener(@NonNull BannerRemovalListener removalListener) {
        this.removalListeners.add(removalListener);
    }

    public void removeRemovalListener(BannerRemovalListener removalListener) {
        this.removalListeners.remove(removalListener);
    }

    /**
     * Receives the removed banner and the position it had just before removal.
     */
    public interface BannerRemovalListener {
        void onBannerRemoved(AdvertisingBanner removedBanner, int position);
    }

    /**
     * Opens the debug screen with the controller's source name, or shows a toast when there is no
     * controller or it should not show.
     */
    private static class DebugInfoClickListener implements View.OnClickListener {
        private final AdvertisingBanner banner;
        private final Map<AdvertisingBanner, AdBanner> holders;

        DebugInfoClickListener(AdvertisingBanner banner, Map<AdvertisingBanner, AdBanner> holders) {
            this.banner = banner;
            this.holders = holders;
        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();
            Intent i = new Intent(v.getContext(), BannerDebugActivity.class);
            AdBanner holder = holders.get(banner);
            if (holder != null && holder.shouldShow()) {
                i.putExtra("extra_info", holder.getSourceName());
                c.startActivity(i);
            } else {
                Toast.makeText(c, "Ads not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row kinds: the first four depend only on the appearance flags and must stay at ordinals 0 to
     * 3, because find indexes values() with those flags; the rest depend on the provider type.
     */
    enum ItemViewType {
        /**
         * The four appearance kinds pair the text holders with their own layouts: the avatar kinds
         * use CheckboxBannerHolder and the others LabeledBannerHolder.
         */
        NO_AVATAR(SIMPLE_SNIPPET_LINES_COUNT, DEFAULT_MARGIN_FACTOR) {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new LabeledBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner;
            }
        },
        AVATAR_NO_SNIPPET(SIMPLE_SNIPPET_LINES_COUNT, DEFAULT_MARGIN_FACTOR) {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new CheckboxBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_avatars;
            }
        },
        SNIPPET_NO_AVATAR(EXPAND_SNIPPET_LINES_COUNT, EXPAND_MARGIN_FACTOR) {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new LabeledBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets;
            }
        },
        AVATAR_EXPAND_SNIPPET(EXPAND_SNIPPET_LINES_COUNT, EXPAND_MARGIN_FACTOR) {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new CheckboxBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets_avatars;
            }
        },
        /**
         * Kinds from here on use the no-argument constructor, so their holders get a snippet line
         * count and margin factor of 0.
         */
        RB_SERVER_BIG_BANNER {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new BigBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.mytarget_email_list_big_banner;
            }

        },
        RB_SERVER_CAROUSEL_BANNER {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                Context context = parent.getContext();
                return new CarouselBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount, AdsCarousel.getInstance(context));
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.rb_carousel_banner;
            }
        },
        /**
         * The only kind that does not build a text holder; the parallax holder takes no margin or
         * snippet settings.
         */
        RB_SERVER_PARALLAX_BANNER {
            BannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new ParallaxBannerHolder(parent, bannerListener, clickListener);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.parallax_email_list_banner;
            }
        },
        FACEBOOK_BIG_BANNER {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new FacebookBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.facebook_email_list_big_banner;
            }
        },
        GOOGLE_BIG_BANNER {
            TextBannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener) {
                return new GoogleBannerHolder(parent, bannerListener, clickListener, mMarginFactor, mSnippetLinesCount);
            }

            @LayoutRes
            int getItemViewResource() {
                return R.layout.google_email_list_big_banner;
            }
        };

        protected int mSnippetLinesCount;
        protected int mMarginFactor;

        /**
         * Provider types with their own layout return directly; RB_SERVER counts as one only with
         * the PARALLAX banner type, and any other type falls back to the appearance kinds.
         */
        public static ItemViewType find(int appearanceFlags, final AdsProvider.Type type, final AdsProvider.BannerType bannerType) {
            switch (type) {
                case MY_TARGET_BIG:
                case RB_SERVER_BIG:
                    return RB_SERVER_BIG_BANNER;
                case RB_SERVER_CAROUSEL:
                    return RB_SERVER_CAROUSEL_BANNER;
                case RB_SERVER:
                    if (bannerType == AdsProvider.BannerType.PARALLAX) {
                        return RB_SERVER_PARALLAX_BANNER;
                    }
                    break;
                case FACEBOOK_BIG:
                    return FACEBOOK_BIG_BANNER;
                case GOOGLE_BIG:
                    return GOOGLE_BIG_BANNER;
            }
            // appearanceFlags must be between 0 and 3; a larger value would pick a provider kind
            // or go out of range.
            return ItemViewType.values()[appearanceFlags];
        }

        /**
         * Delegates with zeros for the snippet line count and the margin factor.
         */
        ItemViewType() {
            this(0, 0);
        }

        ItemViewType(int snippetLinesCount, int marginFactor) {
            this.mSnippetLinesCount = snippetLinesCount;
            this.mMarginFactor = marginFactor;
        }

        abstract BannerHolder createHolder(ViewGroup parent, Acceptor bannerListener, BannerReadyListener clickListener);

        @LayoutRes
        abstract int getItemViewResource();
    }

    /**
     * Base row holder: it stores the bound banner, the position and the swipe offset, sends banner
     * clicks to the content listener and logs swipes.
     */
    public static class BannerHolder extends QuickActionItem
            implements View.OnClickListener, ItemActionListener {

        AdvertisingBanner banner;
        /**
         * Set by bindPosition and returned by getBannerIndex.
         */
        int position;
        int swipeOffset;
        /**
         * A per-row Bundle that lives as long as the holder and is emptied on recycle.
         */
        private final Bundle extras = new Bundle();
        private final BannerReadyListener clickListener;
        final Acceptor<BannerHolder, BannerAction> bannerListener;

        public BannerHolder(ViewGroup itemRoot, Acceptor<BannerHolder, BannerAction> bannerListener, BannerReadyListener clickListener) {
            super(itemRoot);
            this.bannerListener = bannerListener;
            this.clickListener = clickListener;
            // Called from the constructor, before subclass constructors run, so subclass fields
            // set here must not have initializers, or those would overwrite the looked-up views
            // afterwards.
            findViews();
        }

        protected void findViews() {

        }

        @Override
        public void onClick(View v) {
            // Builds the click action from the current provider of the bound banner, so the holder
            // needs a bound banner before a click arrives.
            BannerAction bannerAction = new BannerAction(getAdvertisingBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
            bannerListener.accept(this, bannerAction);
        }

        public int getBannerIndex() {
            return position;
        }

        @Override
        public void bindPosition(int position) {
            this.position = position;
        }

        @Override
        public void setSwipeOffset(int offset) {
            this.swipeOffset = offset;
        }

        /**
         * Runs the base swipe handling first and then logs a "Swipe" action.
         */
        @Override
        public void onSwiped() {
            super.onSwiped();
            trackSwipe(this);
        }

        @Analytics
        private void trackSwipe(BannerHolder holder) {
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("Swipe"));
            BaseAdvertisingFragment.BannerTypeFormatter bannerTypeFormatter = new BaseAdvertisingFragment.BannerTypeFormatter();
            params.put("adSource", String.valueOf(bannerTypeFormatter.format(getAdvertisingBanner())));
            boolean skipEvent = bannerTypeFormatter.hasFlag();

            AdvertisingBannerAnalytics advertisingBannerAnalytics = new AdvertisingBannerAnalytics();
            params.put("type", String.valueOf(advertisingBannerAnalytics.format(getAdvertisingBanner())));
            skipEvent = skipEvent || advertisingBannerAnalytics.isEnabled();

            BaseAdvertisingFragment.AdIndexFormatter adIndexFormatter = new BaseAdvertisingFragment.AdIndexFormatter();
            params.put("adIndex", String.valueOf(adIndexFormatter.format(holder)));
            skipEvent = skipEvent || adIndexFormatter.hasFlag();

            if (!(context instanceof AnalyticsContext) && !skipEvent) {
                AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_Action", params);
            }
        }

        public AdvertisingBanner getAdvertisingBanner() {
            return banner;
        }

        /**
         * Does nothing here; carousel holders override it to release their cards.
         */
        public void unbind() {

        }

        public Bundle getExtras() {
            return extras;
        }

        protected BannerReadyListener getClickListener() {
            return clickListener;
        }

        /**
         * Called on recycle; subclasses extend it to drop their images as well.
         */
        public void clearExtras() {
            extras.clear();
        }
    }

    /**
     * Reacts only to the avatar and snippet preference keys, recomputing the flags and redrawing
     * every row, because the row kinds of the appearance layouts change.
     */
    private class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("prefs_key_appearance_avatar".equals(key)
                    || "prefs_key_appearance_snippets".equals(key)) {
                appearanceFlags = computeAppearanceFlags();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Text holder that also finds the body container, the image and the error text shared by the
     * big provider layouts.
     */
    public static abstract class ErrorBannerHolder extends TextBannerHolder {
        RelativeLayout bodyContainer;
        TextView errorText;
        ImageView imageView;

        public ErrorBannerHolder(ViewGroup itemRoot,
                                 Acceptor<BannerHolder, BannerAction> bannerListener,
                                 BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            // Calls the base lookup first, so the common text views exist before these are found.
            super.findViews();
            bodyContainer = (RelativeLayout) itemView.findViewById(R.id.ad_body_container);
            imageView = (ImageView) itemView.findViewById(R.id.ad_image);
            errorText = (TextView) itemView.findViewById(R.id.error_text);
        }

        public TextView getErrorText() {
            return errorText;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public RelativeLayout getBodyContainer() {
            return bodyContainer;
        }
    }

    /**
     * Row for the Google big banner; beyond the error views it finds the icon, rating, vote count,
     * app type, extra info, age text and media view.
     */
    public static class GoogleBannerHolder extends ErrorBannerHolder {
        RoundedImageView icon;
        RatingBar socialRating;
        TextView voteNumber;
        TextView appType;
        TextView additionalInfo;
        TextView ageRestriction;
        MediaView mediaView;

        public GoogleBannerHolder(ViewGroup itemRoot,
                                  Acceptor<BannerHolder, BannerAction> bannerListener,
                                  BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            super.findViews();
            icon = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            socialRating = (RatingBar) itemView.findViewById(R.id.ad_social_rating);
            voteNumber = (TextView) itemView.findViewById(R.id.vote_number);
            appType = (TextView) itemView.findViewById(R.id.app_type);
            additionalInfo = (TextView) itemView.findViewById(R.id.additional_info);
            ageRestriction = (TextView) itemView.findViewById(R.id.age_restriction);
            mediaView = (MediaView) itemView.findViewById(R.id.ad_media);
            // Applies the rounded corners once, when the views are found.
            icon.applyCornerRadius();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        /**
         * Shows the progress views and brings them in front of the other children, so they stay
         * visible over the ad content.
         */
        @Override
        public void onShown() {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressText.bringToFront();
        }

        @Override
        public void onHidden() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Drops the icon and main image so a reused row does not show the previous banner's
         * pictures.
         */
        @Override
        public void clearExtras() {
            super.clearExtras();
            icon.setImageDrawable(null);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Row for the big server banner, with the same extra views as the Google row minus the media
     * view.
     */
    public static class BigBannerHolder extends ErrorBannerHolder {
        RoundedImageView icon;
        TextView appType;
        TextView additionalInfo;
        TextView ageRestriction;
        RatingBar ratingBar;
        TextView voteNumber;

        public BigBannerHolder(ViewGroup itemRoot,
                               Acceptor<BannerHolder, BannerAction> bannerListener,
                               BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            super.findViews();
            icon = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            additionalInfo = (TextView) itemView.findViewById(R.id.additional_info);
            ageRestriction = (TextView) itemView.findViewById(R.id.age_restriction);
            appType = (TextView) itemView.findViewById(R.id.app_type);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ad_social_rating);
            voteNumber = (TextView) itemView.findViewById(R.id.vote_number);
            icon.applyCornerRadius();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        /**
         * Only toggles the progress views, while the content views keep their visibility.
         */
        @Override
        public void onShown() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHidden() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            imageView.setImageDrawable(null);
            icon.setImageDrawable(null);
        }
    }

    /**
     * Row for the Facebook big banner, adding icon, image, social context and title views.
     */
    public static class FacebookBannerHolder extends ErrorBannerHolder {
        RoundedImageView icon;
        ImageView image;
        public TextView title;
        TextView socialContext;

        public FacebookBannerHolder(ViewGroup itemRoot,
                                    Acceptor<BannerHolder, BannerAction> bannerListener,
                                    BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            super.findViews();
            icon = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            image = (ImageView) itemView.findViewById(R.id.ad_image);
            socialContext = (TextView) itemView.findViewById(R.id.ad_social_context);
            title = (TextView) itemView.findViewById(R.id.ad_title);
            icon.applyCornerRadius();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        @Override
        public void onShown() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHidden() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Drops the icon and image on recycle.
         */
        @Override
        public void clearExtras() {
            super.clearExtras();
            icon.setImageDrawable(null);
            image.setImageDrawable(null);
        }
    }

    /**
     * Text row with a label that is visible while the holder is hidden and invisible, still taking
     * its space, while it is shown.
     */
    public static class LabeledBannerHolder extends TextBannerHolder {
        public TextView labelView;

        public LabeledBannerHolder(ViewGroup itemRoot,
                                   Acceptor<BannerHolder, BannerAction> bannerListener,
                                   BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            super.findViews();
            labelView = (TextView) itemView.findViewById(R.id.label);
        }

        /**
         * The text holder's visibility changes are applied first, then the label's.
         */
        @Override
        public void onHidden() {
            super.onHidden();
            labelView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShown() {
            super.onShown();
            labelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Labeled row with a rounded checkbox image used by the avatar layouts; it follows the label's
     * visibility and is cleared on recycle.
     */
    public static class CheckboxBannerHolder extends LabeledBannerHolder {
        public FramedImageView checkbox;

        public CheckboxBannerHolder(ViewGroup itemRoot,
                                    Acceptor bannerListener,
                                    BannerReadyListener clickListener, int marginFactor, int snippetLinesCount) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
        }

        @Override
        protected void findViews() {
            super.findViews();
            checkbox = (FramedImageView) itemView.findViewById(R.id.checkbox);
            checkbox.applyCornerRadius();
        }

        @Override
        public void onHidden() {
            super.onHidden();
            checkbox.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShown() {
            super.onShown();
            checkbox.setVisibility(View.INVISIBLE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            checkbox.setImageDrawable(null);
        }
    }

    /**
     * Base of the text rows: it finds the common views, keeps the snippet line count and margin
     * factor, and swaps content for progress views in onShown and onHidden.
     */
    public static class TextBannerHolder extends BannerHolder implements VisibilityListener {
        public ViewGroup itemRoot;
        public View baseView;
        public TextView snippetView;
        public TextView subjectView;
        public Button installButton;
        public FrameLayout adChoicesContainer;
        public TextView adLabel;

        public ProgressBar progressBar;
        public TextView progressText;
        private final int snippetLinesCount;
        private final int marginFactor;
        public UnifiedNativeAdView adView;

        public TextBannerHolder(ViewGroup itemRoot,
                                Acceptor<BannerHolder, BannerAction> bannerListener,
                                BannerReadyListener clickListener,
                                int marginFactor,
                                int snippetLinesCount) {
            // Both settings are final and set after the base constructor has run findViews, so
            // findViews cannot read them.
            super(itemRoot, bannerListener, clickListener);
            this.marginFactor = marginFactor;
            this.snippetLinesCount = snippetLinesCount;
            // Uses the constructor argument, because the itemRoot field is assigned in findViews
            // from the item_root view.
            itemRoot.setOnClickListener(this);
        }

        @Override
        protected void findViews() {
            itemRoot = (ViewGroup) itemView.findViewById(R.id.item_root);
            baseView = itemView.findViewById(R.id.item_view_base_internal);
            subjectView = (TextView) itemView.findViewById(R.id.subject);
            snippetView = (TextView) itemView.findViewById(R.id.snippet);
            installButton = (Button) itemView.findViewById(R.id.install);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            progressText = (TextView) itemView.findViewById(R.id.progress_text);
            adLabel = (TextView) itemView.findViewById(R.id.google_ad_label);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.google_unified_native_ad);
            adChoicesContainer = (FrameLayout) itemView.findViewById(R.id.ad_choices_container);
        }

        /**
         * Sends the same click action as onClick, but only when a content listener is set.
         */
        public void dispatchClick() {
            if (bannerListener != null) {
                BannerAction bannerAction = new BannerAction(getAdvertisingBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
                bannerListener.accept(this, bannerAction);
            }
        }

        /**
         * Shows the progress views and hides subject, snippet, install button and ad label, while
         * keeping their space; the unified native ad view is removed from the layout.
         */
        @Override
        public void onShown() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            subjectView.setVisibility(View.INVISIBLE);
            snippetView.setVisibility(View.INVISIBLE);
            installButton.setVisibility(View.INVISIBLE);
            adLabel.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.GONE);
        }

        /**
         * Hides the progress views and shows the text content; the ad label and the native ad view
         * are removed from the layout.
         */
        @Override
        public void onHidden() {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            subjectView.setVisibility(View.VISIBLE);
            snippetView.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.VISIBLE);
            adLabel.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        /**
         * Returns the base class's content view; the provider holders override it to return
         * baseView.
         */
        public View getBaseView() {
            return contentView;
        }

        public int getSnippetLinesCount() {
            return snippetLinesCount;
        }

        public int getMarginFactor() {
            return marginFactor;
        }
    }

    /**
     * Carousel row: a card list inside the row, disclaimer and close controls, and an AdsCarousel
     * controller that owns the card binding.
     */
    public static class CarouselBannerHolder extends TextBannerHolder {
        CardsRecyclerView carouselList;
        RatingBar socialRating;
        RoundedImageView icon;
        RelativeLayout carouselContainer;
        Button ageRestrictionButton;
        Button disclaimerButton;
        ImageView closeButton;
        RelativeLayout disclaimerDialog;
        TextView disclaimerDescription;
        ImageView disclaimerCloseButton;
        RelativeLayout bodyContainer;
        private final AdsCarousel cardsController;

        public CarouselBannerHolder(ViewGroup itemRoot,
                                    Acceptor<BannerHolder, BannerAction> bannerListener,
                                    BannerReadyListener clickListener, int marginFactor, int snippetLinesCount, AdsCarousel controller) {
            super(itemRoot, bannerListener, clickListener, marginFactor, snippetLinesCount);
            this.cardsController = controller;
            // The controller is bound after the base constructor, so findViews runs before the
            // controller is set and must not use it.
            this.cardsController.bindHolder(this);
        }

        @Override
        protected void findViews() {
            super.findViews();
            icon = (RoundedImageView) itemView.findViewById(R.id.ad_icon);
            socialRating = (RatingBar) itemView.findViewById(R.id.ad_social_rating);
            carouselContainer = (RelativeLayout) itemView.findViewById(R.id.carousel_cards_content);
            carouselList = (CardsRecyclerView) itemView.findViewById(R.id.carousel_cards_lv);
            ageRestrictionButton = (Button) itemView.findViewById(R.id.age_restriction_label);
            disclaimerButton = (Button) itemView.findViewById(R.id.disclaimer_button);
            closeButton = (ImageView) itemView.findViewById(R.id.close_button);
            disclaimerDialog = (RelativeLayout) itemView.findViewById(R.id.disclaimer_dialog_view);
            // Looked up inside the disclaimer dialog view, so the dialog must be found first.
            disclaimerDescription = (TextView) disclaimerDialog.findViewById(R.id.disclaimer_description);
            disclaimerCloseButton = (ImageView) disclaimerDialog.findViewById(R.id.disclaimer_view_close_btn);
            bodyContainer = (RelativeLayout) itemView.findViewById(R.id.ad_body_container);
            ageRestrictionButton.setClickable(true);
            disclaimerDialog.setClickable(true);
            // Makes the disclaimer close button hide the dialog without removing the banner.
            setupDisclaimerClose();
            icon.applyCornerRadius();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        @Override
        public void onShown() {
            baseView.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHidden() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            baseView.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            icon.setImageDrawable(null);
        }

        /**
         * Releases this holder from the card controller instead of running the empty base unbind.
         */
        @Override
        public void unbind() {
            cardsController.releaseHolder(this);
        }

        /**
         * Passes the cards, their binder and the data listener straight to the card controller.
         */
        public void bindCards(List<AdsCard> cards, ViewBinder<AdsCard> binder, AdsDataListener listener) {
            cardsController.setCards(cards, binder, listener);
        }

        public RelativeLayout getCarouselContainer() {
            return carouselContainer;
        }

        public RelativeLayout getBodyContainer() {
            return bodyContainer;
        }

        private void setupDisclaimerClose() {
            disclaimerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disclaimerDialog.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Parallax row: it has no text views, and the adapter tracks it as the swipe holder while it
     * is bound.
     */
    public static class ParallaxBannerHolder extends BannerHolder {
        ParallaxView parallaxView;
        ImageView parallaxImage;
        TextView progressLabel;
        View parallaxProgress;
        View closeButton;

        ParallaxBannerHolder(ViewGroup itemRoot,
                             Acceptor<BannerHolder, BannerAction> bannerListener,
                             BannerReadyListener clickListener) {
            super(itemRoot, bannerListener, clickListener);
        }

        @Override
        protected void findViews() {
            super.findViews();
            parallaxImage = (ImageView) itemView.findViewById(R.id.parallax_image);
            progressLabel = (TextView) itemView.findViewById(R.id.progress_text);
            parallaxView = (ParallaxView) itemView.findViewById(R.id.parallax_view);
            parallaxProgress = itemView.findViewById(R.id.parallax_progress);
            closeButton = itemView.findViewById(R.id.close_button);
            setupCloseButton();
        }

        private void setupCloseButton() {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the holder's BannerReadyListener, which createViewHolder sets to the
                    // adapter, so the banner is logged, removed and reported closed through
                    // onBannerCloseAlt.
                    getClickListener().onBannerCloseAlt(banner);
                }
            });
        }
    }
}
