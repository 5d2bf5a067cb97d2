/*
 * Watches message scrolling and banner data changes, and requests ads for its location once a
 * banner is at least half visible. On each scroll or data change, the subclass fills the shared
 * visibleRect with the banner's on-screen area. The state switches to COMPLETED after the first
 * qualifying check or on a data reset. onScrolled returns that state to the scroll registry, and
 * no further ad request is made once the state is COMPLETED.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.ScrollRegistry;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.AdsDataListener;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.MultiProviderBannerBinder;

abstract class BannerScrollListener implements ScrollRegistry.OnScrollListener, AdsDataListener {
    private final AdLocation.Type location;
    private final RectF visibleRect = new RectF();
    private final MultiProviderBannerBinder adapter;
    private final MailContentApi dataManager;
    /**
     * Starts as LISTENING and only ever moves to COMPLETED; nothing here sets it back.
     */
    private ScrollRegistry.ListenerState state = ScrollRegistry.ListenerState.LISTENING;

    BannerScrollListener(Context context, AdLocation.Type location, MultiProviderBannerBinder adapter) {
        this.location = location;
        this.adapter = adapter;
        // Registers this listener as the adapter's parent binder, so data changes reach
        // onDataChanged.
        this.adapter.setParentBinder(this);
        this.dataManager = CommonDataManager.getInstance(context);
    }

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int visibleTop, int visibleBottom) {
        updateBanner();
        return state;
    }

    private void updateBanner() {
        BannersAdapter.BannerHolder holder = adapter.getHolder();
        if (holder != null) {
            // The subclass must write the banner's visible area into the rect before the
            // visibility test reads it.
            onBannerVisible(holder, visibleRect);
            if (isListening() && isBannerVisible()) {
                dataManager.getAdsManager().getAdsForLocation(location)
                        .withBanners(new AdvertisingBannerInfo[]{adapter.getBanner().getCurrentProvider()})
                        .withFolderAccess()
                        .withoutPinCheck();
                state = ScrollRegistry.ListenerState.COMPLETED;
            }
        }
    }

    private boolean isListening() {
        return state == ScrollRegistry.ListenerState.LISTENING;
    }

    private boolean isBannerVisible() {
        // Half-visibility rule: for an item 200 px tall, the visible rect must be at least 100 px
        // high.
        return adapter.canShow() && visibleRect.height() >= adapter.getHolder().itemView.getHeight() * 0.5;
    }

    @Override
    public void onDataChanged() {
        updateBanner();
    }

    @Override
    public void onDataReset() {
        state = ScrollRegistry.ListenerState.COMPLETED;
    }

    /**
     * Implementations fill areaOnScreen with the part of the holder's view that is currently on
     * screen.
     */
    abstract void onBannerVisible(BannersAdapter.BannerHolder holder, RectF areaOnScreen);
}
