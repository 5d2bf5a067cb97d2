/*
 * Shows one advertising banner on the letter screen in a view holder chosen by the banner's
 * current provider. The constructor makes a MultiProviderBannerBinder that reports back to this
 * adapter and hands it to the screen's BannerListener. When the binder reports a load, showAd maps
 * the provider to a BannerType, reuses or inflates that type's holder, binds it and tells the
 * screen, and onBannerLoaded then passes the bound holder on. After the constructor, the screen is
 * called only while isFragmentAdded is true. A closed or unfilled banner only makes the screen
 * drop its place.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.BannerAction;

public class ReadEmailAdAdapter implements MultiProviderBannerBinder.BannerLoadListener, BannerReadyListener {

    /**
     * Line count and margin factor for the default holder's expanded text; the big holders get 0
     * for both.
     */
    private static final int EXPAND_SNIPPET_LINES_COUNT = 2;
    private static final int EXPAND_MARGIN_FACTOR = 1;

    /**
     * At most one holder per BannerType, built when first needed and then reused, so a type's
     * layout is inflated once per adapter however often the provider changes.
     */
    @NonNull
    private final Map<BannerType, BannersAdapter.TextBannerHolder> holders = new HashMap<>();
    @NonNull
    private final MultiProviderBannerBinder adLoader;
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final BannerListener listener;
    /**
     * The holder bound last; null until showAd runs while the screen is added.
     */
    private BannersAdapter.TextBannerHolder currentHolder;

    /**
     * The listener gets the loader at once, so it can follow the banner's place while the letter
     * scrolls.
     */
    public ReadEmailAdAdapter(@NonNull Activity activity, @NonNull AdvertisingBanner banner, @NonNull BannerListener listener, AdLocation.Type type) {
        adLoader = new MultiProviderBannerBinder(activity.getApplicationContext(), activity, banner, type);
        adLoader.setLoadListener(this);
        inflater = activity.getLayoutInflater();
        this.listener = listener;
        listener.onAdHolderReady(adLoader);
    }

    private BannerType resolveBannerType(){
        // Two provider types share BIG_RB_BANNER, each other big provider type has its own
        // BannerType, and every other provider type falls back to DEFAULT_BANNER.
        switch (adLoader.getBanner().getCurrentProvider().getType()) {
            case MY_TARGET_BIG:
            case RB_SERVER_BIG:
                return BannerType.BIG_RB_BANNER;
            case FACEBOOK_BIG:
                return BannerType.BIG_FACEBOOK_BANNER;
            case GOOGLE_BIG:
                return BannerType.BIG_GOOGLE_BANNER;
            default:
                return BannerType.DEFAULT_BANNER;
        }
    }

    /**
     * Does nothing once the screen is gone. The loader binds the holder of its current provider's
     * type, then the screen is told which holder it got.
     */
    public void showAd() {
        if (listener.isFragmentAdded()) {
            BannerType type = resolveBannerType();
            BannersAdapter.TextBannerHolder textBannerHolder = getOrCreateHolder(type);
            // Kept so that onBannerLoaded can report the same holder that was just bound.
            currentHolder = textBannerHolder;
            adLoader.bind(textBannerHolder);
            listener.onBannerBound(type, textBannerHolder);
        }
    }

    private BannersAdapter.TextBannerHolder getOrCreateHolder(BannerType type) {
        BannersAdapter.TextBannerHolder result = holders.get(type);
        if (result == null) {
            // Inflated with no parent, so the view gets no layout params from a container here;
            // the holder gets the screen's callback for banner actions and this adapter as its
            // BannerReadyListener.
            result = type.createHolder((ViewGroup) inflater.inflate(type.getLayout(), null),
                    listener.getBannerCallback(),
                    this);
            holders.put(type, result);
        }
        return result;
    }

    @Override
    public void onBannerLoaded(MultiProviderBannerBinder loader) {
        // Binds again on every load because resolveBannerType reads the current provider each
        // time, so the holder type can differ from the last bind; currentHolder stays null only if
        // showAd has never run while the screen was added.
        showAd();
        if (currentHolder != null && listener.isFragmentAdded()) {
            listener.onBannerLoaded(currentHolder);
        }
    }

    /**
     * The banner is gone (closed, or no provider filled it): the screen drops its place.
     */
    @Override
    public void onBannerCloseAlt(AdvertisingBanner banner) {
        if (listener.isFragmentAdded()) {
            listener.onBannerFailed();
        }
    }

    /**
     * The letter screen's side of one banner place (above or below the letter).
     */
    public interface BannerListener {
        Acceptor<BannersAdapter.BannerHolder, BannerAction> getBannerCallback();

        boolean isFragmentAdded();

        void onAdHolderReady(MultiProviderBannerBinder holder);

        void onBannerBound(BannerType bannerType, BannersAdapter.BannerHolder holder);

        void onBannerLoaded(BannersAdapter.BannerHolder holder);

        void onBannerFailed();
    }

    /**
     * Each constant pairs a layout with the holder class built over it; getOrCreateHolder calls
     * createHolder at most once per type and adapter.
     */
    public enum BannerType {
        DEFAULT_BANNER(R.layout.mail_list_banner_snippets_avatars) {
            @Override
            protected BannersAdapter.TextBannerHolder createHolder(ViewGroup parent, Acceptor<BannersAdapter.BannerHolder, BannerAction> listener, BannerReadyListener bannerReadyListener) {
                // Only the default holder gets the expand settings: a margin factor of 1 and 2
                // snippet lines.
                return new BannersAdapter.CheckboxBannerHolder(parent, listener, bannerReadyListener, EXPAND_MARGIN_FACTOR, EXPAND_SNIPPET_LINES_COUNT);
            }
        }, BIG_RB_BANNER(R.layout.mytarget_email_list_big_banner) {
            @Override
            protected BannersAdapter.TextBannerHolder createHolder(ViewGroup parent, Acceptor<BannersAdapter.BannerHolder, BannerAction> listener, BannerReadyListener bannerReadyListener) {
                return new BannersAdapter.BigBannerHolder(parent, listener, bannerReadyListener, 0, 0);
            }
        }, BIG_FACEBOOK_BANNER(R.layout.facebook_email_list_big_banner) {
            @Override
            protected BannersAdapter.TextBannerHolder createHolder(ViewGroup parent, Acceptor<BannersAdapter.BannerHolder, BannerAction> listener, BannerReadyListener bannerReadyListener) {
                return new BannersAdapter.FacebookBannerHolder(parent, listener, bannerReadyListener, 0, 0);
            }
        }, BIG_GOOGLE_BANNER(R.layout.google_email_list_big_banner) {
            @Override
            protected BannersAdapter.TextBannerHolder createHolder(ViewGroup parent, Acceptor<BannersAdapter.BannerHolder, BannerAction> listener, BannerReadyListener bannerReadyListener) {
                return new BannersAdapter.GoogleBannerHolder(parent, listener, bannerReadyListener, 0, 0);
            }
        };

        @LayoutRes private int mLayoutRes;

        BannerType(@LayoutRes int layout) {
            mLayoutRes = layout;
        }

        @LayoutRes
        int getLayout() {
            return mLayoutRes;
        }

        protected abstract BannersAdapter.TextBannerHolder createHolder(ViewGroup parent, Acceptor<BannersAdapter.BannerHolder, BannerAction> listener, BannerReadyListener bannerReadyListener);
    }
}
