/*
 * Turns the allowed-ads-management flag string into a Configuration.AdsManagement constant.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class AdsManagementMapper {

    @NonNull
    public Configuration.AdsManagement toAdsManagement(FeatureFlags analytics) {
        // The string is upper-cased with an English locale first, and a name with no matching
        // constant makes valueOf throw IllegalArgumentException.
        return Configuration.AdsManagement.valueOf(analytics.getAllowedAdsManagement().toUpperCase(Locale.ENGLISH));
    }
}
