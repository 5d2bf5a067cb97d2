/*
 * Loads one BannersContent through the ads base command, preparing every fetched row before the
 * filter picks one. Preparation first reopens banners whose close timeout has passed and writes
 * each such banner back to the database. It then copies the content's collections into ArrayLists
 * and removes banners that have no ads providers. Because this runs in prepareContent, the
 * database updates also happen for rows that the filter discards.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;

public class SelectBannersContent extends SelectAdsContentCommand<BannersContent> {

    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L);

    public SelectBannersContent(Context context, AdsContentCriteria criteria, CollectionFilter<BannersContent> filter) {
        super(context, BannersContent.class, criteria, filter);
    }

    /**
     * The close timeout is in seconds. With a timeout of 60 and a close timestamp T, a banner is
     * reset once the current time reaches T + 60000 ms.
     */
    private void closeExpiredBanners(BannersContent content) throws SQLException {
        long closeInterval = content.getSettings().getCloseTimeout();
        final Collection<AdvertisingBanner> banners = content.getBanners();
        for (AdvertisingBanner banner : banners) {
            final long tsMillis = ONE_SECOND_MILLIS * closeInterval;
            if (System.currentTimeMillis() >= banner.getCloseTimestamp() + tsMillis) {
                // Resets the timestamp to 0 and persists it right away through the
                // AdvertisingBanner dao.
                banner.setCloseTimestamp(0L);
                getTypedDao(AdvertisingBanner.class).update(banner);
            }
        }
    }

    @Override
    void prepareContent(BannersContent content) throws SQLException {
        super.prepareContent(content);
        closeExpiredBanners(content);
        normalizeContent(content);
    }

    /**
     * Replaces the collections of the content, of each banner and of each provider with ArrayList
     * copies of their elements.
     */
    private BannersContent normalizeContent(BannersContent content) throws SQLException {
        content.setStatistics(new ArrayList<>(content.getStatistics()));
        content.setAdvertisingBanners(new ArrayList<>(content.getBanners()));
        content.setWhitelist(new ArrayList<>(content.getWhitelist()));
        content.setMailCategories(new ArrayList<>(content.getMailCategories()));
        final Iterator<AdvertisingBanner> bannerIterator = content.getBanners().iterator();
        while (bannerIterator.hasNext()) {
            final AdvertisingBanner current = bannerIterator.next();
            current.setStatistics(new ArrayList<>(current.getStatistics()));
            final Collection<AdsProvider> tmp = current.getAdsProviders();
            final List<AdsProvider> providers = new ArrayList<>();

            // The new list is set on the banner before it is filled, so the emptiness check below
            // reads the copied providers.
            current.setAdsProviders(providers);
            for (AdsProvider provider : tmp) {
                providers.add(provider);
                provider.setStatistics(new ArrayList<>(provider.getStatistics()));
            }
            if (current.getAdsProviders().isEmpty()) {
                // Removes the banner through the iterator of the ArrayList set above, which avoids
                // ConcurrentModificationException.
                bannerIterator.remove();
            }
        }
        return content;
    }
}
