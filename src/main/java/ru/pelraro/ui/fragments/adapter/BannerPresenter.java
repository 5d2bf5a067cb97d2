/*
 * Presents a text advertising banner inside a list item. On bind it clears the holder's old banner
 * views, attaches the container and then calls updateView. The first updateView registers, once
 * per presenter, the style binders with the inherited tracker and the layout binders with the
 * inherited layout binder, one per holder class. A shared click listener reports a BannerAction to
 * the holder's listener and then opens the provider's deep link or track link through
 * handleProviderClick. The hosting activity is held only weakly, so a link falls back to the
 * presenter's context once that activity is gone.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.banner.AdMarkBinder;
import ru.pelraro.ui.fragments.adapter.banner.AvatarBinder;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.ui.fragments.adapter.banner.FrameMarginBinder;

public class BannerPresenter extends AdBanner<BannersAdapter.TextBannerHolder> {
    /**
     * Set after the first registration so that repeated updateView calls do not register the
     * binders a second time.
     */
    private boolean initialized = false;
    /**
     * Weak so the presenter does not keep a finished activity alive; it can hold null from the
     * start because the constructor accepts a nullable activity.
     */
    private final WeakReference<Activity> activityRef;

    protected BannerPresenter(Context context, @Nullable Activity activity, AdvertisingBanner banner,
                              AdLocation.Type adsLocationType) {
        super(context, banner, adsLocationType);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onBind() {
        // Order matters: old banner views are cleared before the container is attached, and
        // updateView runs only after both steps.
        clearBannerViews(getHolder());
        attachContainerView(getHolder().itemRoot, getHolder());
        updateView();
    }

    @Override
    protected void unbind() {
        // The listener is detached before the parent's unbind so the view no longer calls back
        // into this presenter.
        getHolder().baseView.setOnClickListener(null);
        super.unbind();
    }

    public void updateView() {
        BannersAdapter.TextBannerHolder holder = getHolder();
        holder.clearExtras();
        initAdapters();

        // The item and its install button accept clicks only while tracking is enabled; this is
        // checked again on every update.
        holder.baseView.setEnabled(isTrackingEnabled());
        holder.installButton.setEnabled(isTrackingEnabled());

        // Reports the comma-joined field names from getBannerFields together with the placement
        // id.
        reportBadAdView(holder, "PubNative", getBannerFields(), getProvider().getPlacementId());
    }

    private void initAdapters() {

        if (!initialized) {
            registerPrimaryHolders();
            registerSecondaryHolders();
            initialized = true;
        }
    }

    /**
     * Null when no activity was given or the activity has been collected.
     */
    @Nullable
    Activity getActivity() {
        return activityRef.get();
    }

    void registerPrimaryHolders() {
        getTracker()
                .register(BannersAdapter.TextBannerHolder.class, ButtonStyleBinder.create(getBanner(), getContext())
                        .withBackgroundRes(getBackgroundRes())
                        .withButtonBackgroundRes(getButtonBackgroundRes()))
                .register(BannersAdapter.CheckboxBannerHolder.class, AvatarBinder.create(getBanner())
                        .withAvatarUrl(getBanner().getCurrentProvider().getIconUrl()))
                .register(BannersAdapter.LabeledBannerHolder.class, AdMarkBinder.create(getBanner()))
                .register(BannersAdapter.ErrorBannerHolder.class, FrameMarginBinder.create(getBanner(), getContext()));
    }

    /**
     * One listener instance serves both the text holder's call-to-action and the checkbox holder,
     * so both clicks make the same deep-link-then-track-link choice.
     */
    void registerSecondaryHolders() {
        BannerClickListener bannerClickListener = new BannerClickListener();

        getLayoutBinder()
                .register(BannersAdapter.TextBannerHolder.class, CtaBannerBinder.of(getBanner())
                        .setCtaText(getContext().getString(R.string.install))
                        .setClickListener(bannerClickListener))
                .register(BannersAdapter.CheckboxBannerHolder.class, new BannerClickBinder(bannerClickListener))
                .register(BannersAdapter.LabeledBannerHolder.class,
                        BannerTextActionBinder.create().withTextRes(getTitleRes()))
                .register(BannersAdapter.BigBannerHolder.class, new BannerBinder(getBanner().getCurrentProvider()));
    }

    /**
     * Only NATIVE and NATIVE_WEB providers are handled; for any other banner type the click does
     * nothing here beyond the action already reported.
     */
    void handleProviderClick(AdsProvider provider, String url) {
        if (provider.getBannerType() == AdsProvider.BannerType.NATIVE) {
            // The tracked link opens; if it fails, the store page of the app (extern id) opens.
            CommonDataManager.getInstance(getContext()).getAdsManager()
                    .getPlacement(url)
                    .setParam(provider.getExternId());
        } else if (provider.getBannerType() == AdsProvider.BannerType.NATIVE_WEB) {
            Context context = getActivity();
            ChromeTabsLauncher launcher = ChromeTabsLauncher.create(url);
            // Starting a custom tab from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only on this fallback path.
            if (context == null) {
                context = getContext();
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launcher.launch(context);
        }
    }

    /**
     * Hands each required provider field and its name to checkMissing, then joins the collected
     * names with commas; if title and trackLink were collected the result is "title,trackLink",
     * and with nothing collected TextUtils.join returns an empty string.
     */
    private String getBannerFields() {
        ArrayList<String> missingFields = new ArrayList<>();
        checkMissing(missingFields, getProvider().getTitle(), "title");
        checkMissing(missingFields, getProvider().getDescription(), "description");
        checkMissing(missingFields, getProvider().getIconUrl(), "iconUrl");
        checkMissing(missingFields, getProvider().getTrackLink(), "trackLink");
        return TextUtils.join(",", missingFields);
    }

    @Override
    protected String getSourceName() {
        // Builds a multi-line dump of the provider's fields, one name and value per line.
        return "placementId: " + getProvider().getPlacementId() + "\n" +
                "title: " + getProvider().getTitle() + "\n" +
                "body: " + getProvider().getDescription() + "\n" +
                "iconUrl" + getProvider().getIconUrl() + "\n" +
                "buttonColorRes: " + getProvider().getCtaColor() + "\n" +
                "trackLink: " + getProvider().getTrackLink() + "\n" +
                "externId: " + getProvider().getExternId() + "\n" +
                "rating: " + getProvider().getRating() + "\n" +
                "delayTimeout: " + getProvider().getDelayTimeout() + "\n" +
                "urlScheme: " + getProvider().getUrlScheme();
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.google_banner_list_item_bg;
    }

    /**
     * Reads the holder and the current provider at click time rather than at registration.
     */
    class BannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            BannersAdapter.TextBannerHolder holder = getHolder();
            // Nothing is reported or opened when no holder is attached or the banner has no
            // current provider.
            if (holder == null) {
                return;
            }
            AdsProvider provider = getBanner().getCurrentProvider();

            if (provider == null) {
                return;
            }

            // A deep link wins over the track link, and the action is handed to the holder's
            // listener before the link opens; when both links are empty the click is ignored.
            if (!TextUtils.isEmpty(provider.getDeepLink())) {
                BannerAction action = new BannerAction(getBanner().getCurrentProvider(),
                        ActionType.ON_BANNER_DEEP_LINK_CLICK);
                holder.bannerListener.accept(holder, action);
                handleProviderClick(provider, provider.getDeepLink());
            } else if (!TextUtils.isEmpty(provider.getTrackLink())) {
                BannerAction action = new BannerAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
                holder.bannerListener.accept(holder, action);
                handleProviderClick(provider, provider.getTrackLink());
            }
        }
    }
}
