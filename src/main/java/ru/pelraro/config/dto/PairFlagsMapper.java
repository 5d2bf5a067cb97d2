/*
 * Wraps two booleans from the OAuth button config as ToggleFlags, fixed at construction.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class PairFlagsMapper {

    /**
     * The field names differ from the getters. enabled holds the show-email flag and answers
     * isLoginShown, while visible holds the multiple-accounts user-info flag and answers
     * isMultipleAccountsAllowed.
     */
    private static class PairFlags implements Configuration.ToggleFlags {
        private final boolean enabled;

        private final boolean visible;

        PairFlags(boolean enabled, boolean visible) {
            this.enabled = enabled;
            this.visible = visible;
        }

        @Override
        public boolean isLoginShown() {
            return this.enabled;
        }

        @Override
        public boolean isMultipleAccountsAllowed() {
            return this.visible;
        }
    }

    /**
     * The argument order matters, because the first value becomes enabled and the second becomes
     * visible.
     */
    public Configuration.ToggleFlags toPairFlags(AppConfigSource.FeatureFlags.OauthButtonConfig source) {
        return new PairFlags(
                source.getShowEmail(),
                source.getShowUserInfoMultipleAccounts()
        );
    }
}
