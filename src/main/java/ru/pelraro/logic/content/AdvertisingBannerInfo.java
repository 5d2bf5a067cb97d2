/*
 * Read view of a banner: its id, its banner entity and its collected ad statistics.
 */
package ru.pelraro.logic.content;

import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;

public interface AdvertisingBannerInfo {
    Long getId();

    AdvertisingBanner getBanner();

    Collection<AdsStatistic> getStatistics();
}
