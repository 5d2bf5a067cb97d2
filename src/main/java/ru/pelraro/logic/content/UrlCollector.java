/*
 * Maps banner content to advertising statistic URLs for one action type. Each subclass's buildUrls
 * selects URL strings, and map wraps them through AdsStatisticsHelper.createAdvertisingUrls.
 * Selection by action type is always delegated to AdsStatisticsHelper.filterUrlsByAction. The
 * subclasses differ in where they look. Two read the content's own statistics, gated by a
 * threshold or by the content id. The other two read the statistics of providers or cards whose
 * ids are in a given collection. Those two gather URLs in a LinkedHashSet, which drops duplicates
 * and keeps first-seen order.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.BannersContent;

public abstract class UrlCollector implements Mapper2<AdvertisingUrl, BannersContent> {

    /**
     * Set by the constructor and used as the filter in every filterUrlsByAction call.
     */
    protected AdsStatistic.ActionType actionType;

    public UrlCollector(AdsStatistic.ActionType actionType) {
        this.actionType = actionType;
    }

    @Override
    public Collection<AdvertisingUrl> map(BannersContent bannersContent) {
        return new AdsStatisticsHelper().createAdvertisingUrls(buildUrls(bannersContent));
    }

    protected abstract String[] buildUrls(BannersContent bannersContent);

    public AdsStatistic.ActionType getActionType() {
        return actionType;
    }

    @NonNull
    private static String[] toStringArray(List<String> strings) {
        return strings.toArray(new String[strings.size()]);
    }

    public static class InjectionUrlCollector extends UrlCollector {

        private final int threshold;

        public InjectionUrlCollector(int threshold) {
            super(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
            this.threshold = threshold;
        }

        @Override
        protected String[] buildUrls(BannersContent content) {
            Collection<AdsStatistic> statistics = content.getStatistics();
            List<String> urls = new AdsStatisticsHelper().filterUrlsByAction(statistics, actionType);
            // URLs are returned only when the threshold is strictly below the settings' minimum.
            // For example, threshold 3 with minimum 5 returns them, while 5 with 5 returns an
            // empty array.
            return threshold < content.getSettings().getLetterInjectionMin() ? toStringArray(urls) : new String[0];
        }
    }

    public static class ProviderErrorCollector extends UrlCollector {

        private final long id;

        public ProviderErrorCollector(long id) {
            super(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
            this.id = id;
        }

        @Override
        protected String[] buildUrls(BannersContent content) {
            // Only content with exactly this id yields URLs; any other content yields an empty
            // array.
            if (content.getId() == id) {
                Collection<AdsStatistic> statistics = content.getStatistics();
                List<String> urls = new AdsStatisticsHelper().filterUrlsByAction(statistics, actionType);
                return toStringArray(urls);
            } else {
                return new String[0];
            }
        }
    }

    /**
     * Base for the id-based collectors: ids holds the provider or card ids to match, and matches
     * tests the item's id with contains.
     */
    static abstract class BaseUrlCollector extends UrlCollector {

        final Collection<Long> ids;

        BaseUrlCollector(Collection<Long> ids, AdsStatistic.ActionType actionType) {
            super(actionType);
            this.ids = ids;
        }

        List<String> collectStatistics(AdsStatisticsHelper helper, Collection<AdsStatistic> statistics) {
            return helper.filterUrlsByAction(statistics, actionType);
        }

        boolean matches(AdvertisingBannerInfo advertisingBannerInfo) {
            return ids.contains(advertisingBannerInfo.getId());
        }

        void addStatistics(Set<String> urls, AdsStatisticsHelper helper, AdvertisingBannerInfo card) {
            // Adds into the shared set, so a URL already present keeps its first position.
            urls.addAll(collectStatistics(helper, card.getStatistics()));
        }
    }

    public static class ProviderUrlCollector extends BaseUrlCollector {

        public ProviderUrlCollector(Collection<Long> providerIds, AdsStatistic.ActionType actionType) {
            super(providerIds, actionType);
        }

        @Override
        protected String[] buildUrls(BannersContent content) {
            List<AdvertisingBanner> banners = new ArrayList<>(content.getBanners());
            Set<String> urls = new LinkedHashSet<>();
            AdsStatisticsHelper helper = new AdsStatisticsHelper();
            for (AdvertisingBanner banner : banners) {
                for (AdsProvider adsProvider : banner.getAdsProviders()) {
                    // For each matching provider, both its own statistics and its banner's are
                    // added. If several providers of one banner match, the banner's URLs are added
                    // again, but the set keeps a single copy.
                    if (matches(adsProvider)) {
                        addStatistics(urls, helper, adsProvider);
                        urls.addAll(collectStatistics(helper, banner.getStatistics()));
                    }
                }
            }
            return urls.toArray(new String[urls.size()]);
        }
    }

    public static class AllBannersUrlCollector extends BaseUrlCollector {

        public AllBannersUrlCollector(Collection<Long> cardIds, AdsStatistic.ActionType actionType) {
            super(cardIds, actionType);
        }

        @Override
        protected String[] buildUrls(BannersContent content) {
            List<AdvertisingBanner> banners = new ArrayList<>(content.getBanners());
            Set<String> urls = new LinkedHashSet<>();
            AdsStatisticsHelper helper = new AdsStatisticsHelper();
            for (AdvertisingBanner banner : banners) {
                for (AdsProvider adsProvider : banner.getAdsProviders()) {
                    for (AdsCard card : adsProvider.getCards()) {
                        // Only card statistics are gathered here; banner and provider statistics
                        // are not included.
                        if (matches(card)) {
                            addStatistics(urls, helper, card);
                        }
                    }
                }
            }
            return urls.toArray(new String[urls.size()]);
        }
    }
}
