/*
 * Base for an ad banner that is bound to a recycled list holder. A banner keeps its ad entity,
 * location type and application context for life, and holds at most one holder at a time. Binding
 * drops the previous holder, points the new holder at the banner and lets the subclass fill it in
 * onBind. It then runs the tracking and layout action registries on it. Subclasses also get
 * helpers to place the shared base view into a container, to detach native-ad asset views, and to
 * report to analytics a native ad view that lacks a resource.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.banner.BinderRegistry;

public abstract class AdBanner<T extends BannersAdapter.BannerHolder> {

    @NonNull
    private final Context appContext;
    @NonNull
    private final AdvertisingBanner banner;
    @NonNull
    private AdLocation.Type locationType;

    private T holder;

    private boolean trackingEnabled = true;

    /**
     * Actions run on the holder at the end of each bind, tracking first and then layout;
     * subclasses reach them through getTracker and getLayoutBinder.
     */
    private BinderRegistry tracker = new BinderRegistry();
    private BannerActionRegistry layoutBinder = new BannerActionRegistry();

    protected AdBanner(@NonNull Context context, @NonNull AdvertisingBanner banner, @NonNull AdLocation.Type locationType) {
        // Keeps the application context rather than the given one, so a banner that outlives a
        // screen does not hold on to that screen's activity.
        this.appContext = context.getApplicationContext();
        this.banner = banner;
        this.locationType = locationType;
    }

    protected abstract void onBind();

    public void bind(T holder) {
        // A banner serves one holder at a time, so an earlier holder is released before the new
        // one is taken.
        if (this.holder != null) {
            unbind();
        }

        this.holder = holder;
        // Points the holder back at this banner's entity before onBind runs, so subclass code and
        // the registered actions can read it.
        this.holder.banner = banner;

        onBind();
        // The registries dispatch after onBind, so actions a subclass adds to them in onBind
        // already apply to this holder.
        tracker.dispatch(holder);
        layoutBinder.dispatch(holder);
    }

    public T getHolder() {
        return holder;
    }

    public void onHolderBound(T holder) {
    }

    public boolean canShow() {
        return true;
    }

    protected BinderRegistry getTracker() {
        return tracker;
    }

    protected BannerActionRegistry getLayoutBinder() {
        return layoutBinder;
    }

    protected final void attachContainerView(ViewGroup container, BannersAdapter.TextBannerHolder holder) {
        ViewGroup adParent = (ViewGroup) holder.baseView.getParent();
        // The base view is moved only when it is not already in the target container. It is
        // first removed from any other parent it has.
        if (adParent != container) {
            if (adParent != null) {
                adParent.removeView(holder.baseView);
            }
            container.addView(holder.baseView);
        }
    }

    protected void clearBannerViews(BannersAdapter.TextBannerHolder holder) {
        // Unregisters every asset view from the native ad view, so a reused holder does not keep
        // views tied to an earlier ad. A holder without an ad view is left alone.
        if (holder.adView != null) {
            holder.adView.setImageView(null);
            holder.adView.setHeadlineView(null);
            holder.adView.setBodyView(null);
            holder.adView.setCallToActionView(null);
            holder.adView.setIconView(null);
            holder.adView.setStoreView(null);
            holder.adView.setStarRatingView(null);
        }
    }

    protected void unbind() {
        holder = null;
    }

    @NonNull
    public Context getContext() {
        return appContext;
    }

    @NonNull
    public AdvertisingBanner getBanner() {
        return banner;
    }

    public int getBannerIndex() {
        // Finds this banner's position among its content's banners by equals, and the first match
        // wins. For a list [a, b, this] it returns 2, and it returns -1 when the banner is absent.
        int index = 0;
        for (AdvertisingBanner ad : banner.getBannersContent().getBanners()) {
            if (ad.equals(banner)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public int getMediationPosition() {
        return banner.getCurrentMediationPosition();
    }

    @NonNull
    public AdLocation.Type getLocationType() {
        return locationType;
    }

    public void onUnbind() {
    }

    void setTrackingEnabled(boolean visible) {
        this.trackingEnabled = visible;
    }

    boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    protected abstract String getSourceName();

    AdsProvider getProvider() {
        return banner.getCurrentProvider();
    }

    void onHide() {

    }

    public boolean shouldShow() {
        return true;
    }

    protected boolean isClickable() {
        return true;
    }

    @DrawableRes
    protected int getBackgroundRes() {
        return R.drawable.selectable_item_bg_border;
    }

    @StringRes
    protected int getTitleRes() {
        return R.string.advertising;
    }

    @DrawableRes
    protected int getButtonBackgroundRes() {
        return R.drawable.banner_button_bg;
    }

    @Analytics
    void reportBadAdView(BannersAdapter.TextBannerHolder holder, String sourceName, String missingResourceName, String placementId) {
        Context context = getContext();
        // An insertion-ordered map, so the event parameters keep the order they are put in.
        // String.valueOf turns a null source or placement into the text "null".
        Map<String, String> analyticEvent = new LinkedHashMap<>();
        String rbId = "34314";
        analyticEvent.put("RB_ID", String.valueOf(rbId));
        String adProvider = sourceName;
        analyticEvent.put("Ad_Provider", String.valueOf(adProvider));
        EmptyResourceChecker resourceChecker = new EmptyResourceChecker();
        String missingResource = missingResourceName;
        analyticEvent.put("Missing_Resource", String.valueOf(resourceChecker.format(missingResource)));
        // This is read only after format has run, because the checker records emptiness as a side
        // effect of format.
        boolean isResourceMissing = resourceChecker.isEmpty();
        String placementIdValue = placementId;
        analyticEvent.put("PlacementID", String.valueOf(placementIdValue));
        // the event is skipped when the missing resource name is empty
        if (!(context instanceof AnalyticsContext) && !isResourceMissing) {
            AnalyticsLoggers.getLogger(context).logEvent("Bad_Ad_View", analyticEvent);
        }
    }

    <T> void checkMissing(List<String> missingResources, T resource, String resourceName) {
        // Appends the given name once for each call whose resource is null, so callers collect the
        // names of all absent assets in one list.
        if (resource == null) {
            missingResources.add(resourceName);
        }
    }

    /**
     * A formatter that passes the value through unchanged while remembering whether it was null or
     * empty. isEmpty reflects the last format call and is false before any call.
     */
    static class EmptyResourceChecker implements Formatter<String> {

        private boolean empty;

        @Override
        public String format(String s) {
            empty = TextUtils.isEmpty(s);
            return s;
        }

        public boolean isEmpty() {
            return empty;
        }
    }

}
