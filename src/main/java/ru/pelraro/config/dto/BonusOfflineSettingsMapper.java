/*
 * Copies the bonus-offline feature config into a value object that exposes it through the
 * CommonFlags getters. Fields are read once in the constructor and have no setters, so the getters
 * always return the values seen at construction. Equality, hashing and toString cover all seven
 * fields.
 */
package ru.pelraro.config.dto;

import java.util.Objects;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class BonusOfflineSettingsMapper {
    /**
     * Builds a new object on every call, so two calls on the same config give equal but distinct
     * instances.
     */
    public Configuration.CommonFlags toBonusOfflineSettings(AppConfigSource.FeatureFlags.BonusOfflineConfig config) {
        return new BonusOfflineSettings(config);
    }

    /**
     * Later changes to the source config do not show here, because the constructor copies
     * primitives and String references.
     */
    public static class BonusOfflineSettings implements Configuration.CommonFlags {
        private boolean enabled;
        private int syncPeriodInDays;
        private String termsOfAgreementUrl;
        private String feedbackUrl;
        private boolean promoInToolbarEnabled;
        private boolean promoButtonNewEnabled;
        private boolean promoStarInSidebarEnabled;

        /**
         * The constructor reads each getter of config exactly once; config must be non-null.
         */
        BonusOfflineSettings(AppConfigSource.FeatureFlags.BonusOfflineConfig config) {
            this.enabled = config.getEnabled();
            this.syncPeriodInDays = config.getSyncPeriodInDays();
            this.termsOfAgreementUrl = config.getTermsOfAgreementUrl();
            this.feedbackUrl = config.getFeedbackUrl();
            this.promoInToolbarEnabled = config.getPromoInToolbarEnabled();
            this.promoButtonNewEnabled = config.getPromoButtonNewEnabled();
            this.promoStarInSidebarEnabled = config.getPromoStarInSidebarEnabled();
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public int getLimit() {
            return this.syncPeriodInDays;
        }

        @Override
        public String getAgreementURL() {
            return this.termsOfAgreementUrl;
        }

        @Override
        public String getFeedbackUrl() {
            return this.feedbackUrl;
        }

        @Override
        public boolean isPromoteInToolbarEnabled() {
            return this.promoInToolbarEnabled;
        }

        @Override
        public boolean isPromoteWithPromoViewEnabled() {
            return this.promoButtonNewEnabled;
        }

        @Override
        public boolean isPromoteWithStarInSidebarEnabled() {
            return this.promoStarInSidebarEnabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BonusOfflineSettings that = (BonusOfflineSettings) o;

            return enabled == that.enabled &&
                    syncPeriodInDays == that.syncPeriodInDays &&
                    promoInToolbarEnabled == that.promoInToolbarEnabled &&
                    promoButtonNewEnabled == that.promoButtonNewEnabled &&
                    promoStarInSidebarEnabled == that.promoStarInSidebarEnabled &&
                    Objects.equals(termsOfAgreementUrl, that.termsOfAgreementUrl) &&
                    Objects.equals(feedbackUrl, that.feedbackUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(enabled, syncPeriodInDays, termsOfAgreementUrl, feedbackUrl, promoInToolbarEnabled, promoButtonNewEnabled, promoStarInSidebarEnabled);
        }

        @Override
        public String toString() {
            return "BonusOfflineSettingsImpl{" +
                    "mIsEnabled=" + enabled +
                    ", mSyncPeriodInDays=" + syncPeriodInDays +
                    ", mTermsOfAgreementUrl='" + termsOfAgreementUrl + '\'' +
                    ", mFeedbackUrl='" + feedbackUrl + '\'' +
                    ", mIsPromoInToolbarEnabled=" + promoInToolbarEnabled +
                    ", mIsPromoButtonNewEnabled=" + promoButtonNewEnabled +
                    ", mIsPromoStarInSidebarEnabled=" + promoStarInSidebarEnabled +
                    '}';
        }
    }
}
