/*
 * Sends ad statistics built elsewhere. Each action method filters the given statistics for one
 * action type's URLs, wraps them as AdvertisingUrl objects and passes them to the data manager
 * along with the completion handler. These send calls happen on the caller's thread rather than
 * through the executor. Builder methods with no meaning here return this unchanged.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.AdsStatisticsHelper;
import ru.pelraro.logic.content.AdvertisingBannerInfo;
import ru.pelraro.mailbox.cmd.CommandContext;

public class StatisticsAdsRequest extends AdsManagerImpl.AdsRequestBase {
    /**
     * Stored as given. Each send filters the whole collection again, so calling the same action
     * twice sends its URLs twice.
     */
    private final Collection<AdsStatistic> statistics;
    private final AdsStatisticsHelper urlResolver;

    @Override
    public AccessQueryBuilder withDefaultProfile() {
        return sendClick();
    }

    @Override
    public AccessQueryBuilder withLimit(int limit) {
        return ignoreLimit(limit);
    }

    @Override
    public AccessQueryBuilder withFolderId(long folderId) {
        return ignoreFolderId(folderId);
    }

    @Override
    public AccessQueryBuilder withIds(Long[] clickIds) {
        return ignoreIds(clickIds);
    }

    @Override
    public AccessQueryBuilder withBanners(AdvertisingBannerInfo[] banners) {
        return ignoreBanners(banners);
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
        // Returns this with no effect, like the other ignore methods.
        return disableFolderCheck();
    }

    public StatisticsAdsRequest(Context context, CommonDataManager dataManager, ExecutorService executor, CommandContext commandFactory, Collection<AdsStatistic> statistics) {
        super(context, dataManager, executor, commandFactory);
        this.statistics = statistics;
        urlResolver = new AdsStatisticsHelper();
    }

    public StatisticsAdsRequest sendClick() {
        return sendStatistics(AdsStatistic.ActionType.CLICK);
    }

    public StatisticsAdsRequest sendDeeplinkClick() {
        return sendStatistics(AdsStatistic.ActionType.ONDEEPLINKCLICK);
    }

    public StatisticsAdsRequest sendShownOnScroll() {
        return sendStatistics(AdsStatistic.ActionType.SHOWNONSCROLL);
    }

    public StatisticsAdsRequest sendClosedByUser() {
        return sendStatistics(AdsStatistic.ActionType.CLOSEDBYUSER);
    }

    private StatisticsAdsRequest sendStatistics(AdsStatistic.ActionType action) {
        List<String> urls = urlResolver.filterUrlsByAction(statistics, action);
        // Passing an array of exactly the right size makes toArray fill and return that array.
        String[] urlsArray = urls.toArray(new String[urls.size()]);
        Collection<AdvertisingUrl> advertisingUrls = urlResolver.createAdvertisingUrls(urlsArray);
        // getSourceOrEmpty supplies a no-op handler when withHandler was never called.
        getDataManager().sendAdsStatistics(action, advertisingUrls, getSourceOrEmpty());
        return this;
    }

    /**
     * These methods accept and discard their argument so that the AccessQueryBuilder calls can
     * still be chained.
     */
    public StatisticsAdsRequest ignoreLimit(int limit) {
        return this;
    }

    public StatisticsAdsRequest ignoreFolderId(long folderId) {
        return this;
    }

    public StatisticsAdsRequest ignoreIds(Long... clickIds) {
        return this;
    }

    public StatisticsAdsRequest ignoreBanners(AdvertisingBannerInfo... banners) {
        return this;
    }

    public StatisticsAdsRequest disableFolderCheck() {
        return this;
    }
}
