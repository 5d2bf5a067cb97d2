/*
 * Presents a carousel advertising banner with a disclaimer panel. It reuses BannerPresenter's
 * binding flow and link handling but swaps the binders it registers. The carousel holder gets a
 * binder built from cardFactory that wires three listeners. Card clicks open a card's deep link or
 * track link, disclaimer clicks log analytics and show the provider's disclaimer text, and the
 * close control forwards the banner to the holder's close callback. Both analytics events are
 * logged only when the context is not an AnalyticsContext.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.BannerAction;
import ru.pelraro.ui.fragments.adapter.banner.ButtonStyleBinder;
import ru.pelraro.ui.fragments.adapter.banner.FrameTextMarginBinder;

public class DisclaimerBannerPresenter extends BannerPresenter {
    /**
     * Handed to the carousel binder when the secondary binders are registered.
     */
    private AdsDataListener cardFactory;

    protected DisclaimerBannerPresenter(Context context,
                                        @Nullable Activity activity,
                                        AdvertisingBanner banner,
                                        AdLocation.Type adsLocationType,
                                        AdsDataListener factory) {
        super(context, activity, banner, adsLocationType);
        this.cardFactory = factory;
    }

    @Override
    void registerPrimaryHolders() {
        getTracker()
                .register(BannersAdapter.TextBannerHolder.class, ButtonStyleBinder.create(getBanner(), getContext())
                        .withBackgroundRes(getBackgroundRes())
                        .withButtonBackgroundRes(getButtonBackgroundRes()))
                .register(BannersAdapter.CarouselBannerHolder.class,
                        FrameTextMarginBinder.create(getBanner(), getContext()));
    }

    @Override
    void registerSecondaryHolders() {
        // The text and checkbox holders share the parent's listener and keep its link choice;
        // unlike the parent, the call-to-action binder is given no install text.
        BannerPresenter.BannerClickListener bannerClickListener = new BannerPresenter.BannerClickListener();
        AdsCardClickListener cardClickListener = new AdsCardClickListener();
        DisclaimerClickListener clickListener = new DisclaimerClickListener();
        OpenActionClickListener closeDisclaimerListener = new OpenActionClickListener();

        getLayoutBinder()
                .register(BannersAdapter.TextBannerHolder.class, CtaBannerBinder.of(getBanner())
                        .setClickListener(bannerClickListener))
                .register(BannersAdapter.CheckboxBannerHolder.class, new BannerClickBinder(bannerClickListener))
                .register(BannersAdapter.CarouselBannerHolder.class,
                        AdvertisingBannerBinder.create(getContext(), getBanner(), cardFactory)
                                .setCards(cardClickListener)
                                .setClickListener(clickListener)
                                .setCloseListener(closeDisclaimerListener));
    }

    @Override
    protected String getSourceName() {
        // Extends the parent's dump with the disclaimer fields, each on a new line.
        StringBuilder builder = new StringBuilder(super.getSourceName());

        builder
                .append("\ndisclaimerTitle: ").append(getProvider().getDisclaimerTitle())
                .append("\ndisclaimerDescription: ").append(getProvider().getDisclaimerDescription())
                .append("\nadvertisingLabel:").append(getProvider().getAdvertisingLabel())
                .append("\nageRestrictions: ").append(getProvider().getAgeRestrictions());

        return builder.toString();
    }

    /**
     * Handles a card passed with its selection box view; the card's own links and its provider
     * decide what opens.
     */
    private class AdsCardClickListener implements ViewBinder<AdsCard> {
        @Override
        public void bind(AdsCard card, View selectionBox) {
            BannersAdapter.TextBannerHolder holder = getHolder();
            if (holder == null) {
                return;
            }

            // Reports a card-level BannerAction before opening the link, deep link first; a card
            // without either link does nothing.
            if (!TextUtils.isEmpty(card.getDeepLink())) {
                BannerAction action = new BannerAction(card, ActionType.ON_CARD_DEEP_LINK_CLICK);
                holder.bannerListener.accept(holder, action);
                handleProviderClick(card.getAdsProvider(), card.getDeepLink());
            } else if (!TextUtils.isEmpty(card.getTrackLink())) {
                BannerAction action = new BannerAction(card, ActionType.ON_CARD_CLICK);
                holder.bannerListener.accept(holder, action);
                handleProviderClick(card.getAdsProvider(), card.getTrackLink());
            }
        }
    }

    private class DisclaimerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            BannersAdapter.TextBannerHolder holder = getHolder();
            if (holder == null) {
                return;
            }
            AdsProvider provider = getBanner().getCurrentProvider();
            if (provider == null) {
                return;
            }
            String disclaimerDescription = provider.getDisclaimerDescription();
            // The click event is logged even when there is no description to show, while the open
            // event is logged only inside showDisclaimer.
            sendDisclaimerClickAnalytics();
            if (!TextUtils.isEmpty(disclaimerDescription)) {
                showDisclaimer(disclaimerDescription);
            }
        }

        private void showDisclaimer(String disclaimerDescription) {
            // The carousel holder is needed because it carries the description text and dialog
            // views.
            BannersAdapter.CarouselBannerHolder holder =
                    ru.pelraro.utils.ActivityLocator.castTo(getHolder(), BannersAdapter.CarouselBannerHolder.class);
            sendDisclaimerOpenAnalytics();
            holder.disclaimerDescription.setText(disclaimerDescription);
            holder.disclaimerDialog.setVisibility(View.VISIBLE);
        }
    }

    private class OpenActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View closeAction) {
            BannersAdapter.TextBannerHolder holder = getHolder();
            if (holder == null) {
                return;
            }
            // Forwards the banner to the holder's click listener as a close.
            holder.getClickListener().onBannerCloseAlt(getBanner());
        }
    }

    @Analytics
    public void sendDisclaimerClickAnalytics() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("Click"));
        // Skipped when the context is an AnalyticsContext; otherwise the event carries a single
        // Action=Click pair.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("CarouselBanner_Disclaimer_Action", map);
        }
    }

    @Analytics
    public void sendDisclaimerOpenAnalytics() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("Open"));
        // Same rule as the click event, but with Action=Open.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("CarouselBanner_Disclaimer_Action", map);
        }
    }

    @Override
    public boolean canShow() {
        return false;
    }
}
