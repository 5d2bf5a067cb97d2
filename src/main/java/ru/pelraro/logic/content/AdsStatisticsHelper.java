/*
 * Pulls statistic URLs out of ad statistics by action type, and wraps plain URL strings into
 * AdvertisingUrl entities. filterUrlsByAction builds a predicate on the action type and hands it
 * to collectUrls, which makes one pass and keeps both order and duplicates. The two create methods
 * go the other way, from strings to entities.
 */
package ru.pelraro.logic.content;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;

public class AdsStatisticsHelper {

    /**
     * Empty input gives an empty list; the given collection is only iterated, never modified here.
     */
    public List<String> filterUrlsByAction(Collection<AdsStatistic> comprehensiveStatistics, final AdsStatistic.ActionType actionType) {
        return collectUrls(comprehensiveStatistics, new Predicate<AdsStatistic>() {
            @Override
            public boolean apply(AdsStatistic adsStatistic) {
                return adsStatistic.getActionType().equals(actionType);
            }
        });
    }

    private List<String> collectUrls(Collection<AdsStatistic> comprehensiveStatistics, Predicate<AdsStatistic> predicate) {
        List<String> filteredUrls = new ArrayList<>();
        for (AdsStatistic comprehensiveStatistic : comprehensiveStatistics) {
            if (predicate.apply(comprehensiveStatistic)) {
                filteredUrls.add(comprehensiveStatistic.getStatisticUrl());
            }
        }
        return filteredUrls;
    }

    public AdvertisingUrl createAdvertisingUrl(String str) {
        AdvertisingUrl advertisingUrl = new AdvertisingUrl();
        advertisingUrl.setUrl(str);
        return advertisingUrl;
    }

    /**
     * One entity per argument, in argument order; calling with no arguments gives an empty list.
     */
    public Collection<AdvertisingUrl> createAdvertisingUrls(String... urls) {
        List<AdvertisingUrl> advertisingUrls = new ArrayList<>();
        for (String url : urls) {
            advertisingUrls.add(createAdvertisingUrl(url));
        }
        return advertisingUrls;
    }
}
