/*
 * Decides whether a promo, banner or tip should be shown and records features as promoted;
 * PromoFeatureStore implements it over stored preferences.
 */
package ru.pelraro.logic.promo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PromoFeatureRules {

    boolean shouldShowPromo();

    boolean shouldShowBanner();

    boolean shouldShowTip();

    @Nullable
    PromoFeature getPendingPromo();

    void promoteIfNew();

    void promoteIfReturning();

    void markPromoted(@Nullable PromoFeature feature);

    /**
     * Immutable value. Its key is what markPromoted records, so a feature counts as promoted once
     * its key is stored.
     */
    final class PromoFeature {
        private final String featureId;
        private final String title;
        private final String key;

        public PromoFeature(@NonNull String featureId, @NonNull String title, @NonNull String key) {
            this.featureId = featureId;
            this.title = title;
            this.key = key;
        }

        @NonNull
        public String getFeatureId() {
            return featureId;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public String getKey() {
            return key;
        }
    }
}
