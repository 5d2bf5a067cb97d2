/*
 * Reports banner ad events for one ad location. Callers first collect banners or click IDs, then
 * each send method queues an AdsStatisticsCommand with a collector for that action on the shared
 * executor. The AccessQueryBuilder methods are mapped onto these operations: for example,
 * withFolderAccess sends a shown-on-scroll event and withFolderId stores the close timestamp.
 * Collected state is never cleared, so repeated sends report the same IDs again.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.cmd.AdsStatisticsCommand;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.logic.content.UrlCollector;
import ru.pelraro.mailbox.cmd.CommandContext;

public class BannerAdsRequest extends AdsManagerImpl.AdsRequestBase {
    /**
     * This list may hold duplicates. Each addContent call adds IDs only for the banners passed to
     * that call.
     */
    final List<Long> clickIds = new ArrayList<>();
    /**
     * Filled only by addContent and read only by collectBanners, which serves sendClosedByUser.
     */
    private final List<AdvertisingBannerInfo> contentList = new ArrayList<>();
    /**
     * Used only by sendTimestamp. It stays 0 unless withFolderId or setCloseTimestamp runs first.
     */
    private long closeTimestamp = 0;
    private final AdLocation.Type adLocationType;

    public BannerAdsRequest(Context context, CommonDataManager dataManager, AdLocation.Type adLocationType, ExecutorService executor, CommandContext commandFactory) {
        super(context, dataManager, executor, commandFactory);
        this.adLocationType = adLocationType;
    }

    @Override
    public AccessQueryBuilder withDefaultProfile() {
        return sendClick();
    }

    @Override
    public AccessQueryBuilder withLimit(int threshold) {
        return setThreshold(threshold);
    }

    @Override
    public AccessQueryBuilder withFolderId(long closeTimestamp) {
        return setCloseTimestamp(closeTimestamp);
    }

    @Override
    public AccessQueryBuilder withIds(Long[] clickIds) {
        return addClickIds(clickIds);
    }

    @Override
    public AccessQueryBuilder withBanners(AdvertisingBannerInfo[] banners) {
        return addContent(banners);
    }

    @Override
    public AccessQueryBuilder withAllFolders() {
        return sendDeeplinkClick();
    }

    @Override
    public AccessQueryBuilder withFolderAccess() {
        return sendShownOnScroll();
    }

    @Override
    public AccessQueryBuilder withoutAllAccessChecks() {
        return sendClosedByUser();
    }

    @Override
    public AccessQueryBuilder withoutFolderCheck() {
        return sendTimestamp();
    }

    public BannerAdsRequest addContent(AdvertisingBannerInfo... content) {
        // The list grows across calls. For example, adding A and then B yields click IDs A, B.
        contentList.addAll(Arrays.asList(content));
        collectIds(content);
        return this;
    }

    public BannerAdsRequest addClickIds(Long... ids) {
        // IDs are appended after any collected by addContent, without deduplication. A null array
        // throws NullPointerException from Arrays.asList.
        clickIds.addAll(Arrays.asList(ids));
        return this;
    }

    public BannerAdsRequest setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
        return this;
    }

    private void collectIds(AdvertisingBannerInfo... banners) {
        for (AdvertisingBannerInfo content : banners) {
            clickIds.add(content.getId());
        }
    }

    public BannerAdsRequest sendClick() {
        // Two commands are queued in this order: SHOWNONSCROLL, then CLICK. Both use the same
        // click ID list, and the single-thread executor runs them in order. sendDeeplinkClick
        // follows the same pattern.
        sendShownOnScroll();
        submitCollector(new UrlCollector.ProviderUrlCollector(clickIds, AdsStatistic.ActionType.CLICK));
        return this;
    }

    public BannerAdsRequest sendDeeplinkClick() {
        sendShownOnScroll();
        submitCollector(new UrlCollector.ProviderUrlCollector(clickIds, AdsStatistic.ActionType.ONDEEPLINKCLICK));
        return this;
    }

    public BannerAdsRequest sendShownOnScroll() {
        submitCollector(new UrlCollector.ProviderUrlCollector(clickIds, AdsStatistic.ActionType.SHOWNONSCROLL));
        return this;
    }

    Set<AdvertisingBanner> collectBanners() {
        // Banners are put in a HashSet, so a banner added several times is closed and saved once,
        // as far as AdvertisingBanner's equals and hashCode allow.
        Set<AdvertisingBanner> banners = new HashSet<>();
        for (AdvertisingBannerInfo content : contentList) {
            banners.add(content.getBanner());
        }
        return banners;
    }

    public BannerAdsRequest sendClosedByUser() {
        // Each banner gets its own currentTimeMillis value, and updateBanner is called on the
        // caller's thread for it. The CLOSEDBYUSER event is queued only after all banners have
        // been passed on.
        for (AdvertisingBanner banner : collectBanners()) {
            banner.setCloseTimestamp(System.currentTimeMillis());
            getDataManager().updateBanner(banner, getSourceOrEmpty());
        }
        submitCollector(new UrlCollector.ProviderUrlCollector(clickIds, AdsStatistic.ActionType.CLOSEDBYUSER));
        return this;
    }

    public BannerAdsRequest sendTimestamp() {
        // Reports the stored close timestamp, or 0 if none was set.
        submitCollector(new UrlCollector.ProviderErrorCollector(closeTimestamp));
        return this;
    }

    public BannerAdsRequest setThreshold(int threshold) {
        // The threshold goes straight into the collector and is not kept on this object.
        submitCollector(new UrlCollector.InjectionUrlCollector(threshold));
        return this;
    }

    protected void submitCollector(UrlCollector collector) {
        // The action type passed to the command is taken from the collector, so the collector
        // alone decides which event is reported.
        executeInBackground(new AdsStatisticsCommand(getContext(), adLocationType, collector, collector.getActionType()));
    }
}
