/*
 * Answers the promo questions from the current action-mode configuration and a set of promoted
 * labels kept in default shared preferences. Each query reads the configuration afresh. The
 * promoted set is loaded once, then updated in memory and on disk together.
 */
package ru.pelraro.logic.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;

public class PromoFeatureStore implements PromoFeatureRules {

    private final Context context;
    private final SharedPreferences preferences;
    private Set<String> promotedFeatures;

    public PromoFeatureStore(@NonNull Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public boolean shouldShowPromo() {
        Configuration.ActionModeConfig config = getConfig();
        // True only for a non-empty label not yet stored, with promo enabled; for a label A,
        // markPromoted with key A makes this false afterwards.
        return isNotPromoted(config.getLabel()) && config.isPromoEnabled();
    }

    @Override
    public boolean shouldShowBanner() {
        Configuration.ActionModeConfig config = getConfig();
        return isNotPromoted(config.getLabel()) && config.isBannerEnabled();
    }

    @Override
    public boolean shouldShowTip() {
        Configuration.ActionModeConfig config = getConfig();
        return isNotPromoted(config.getLabel()) && config.isTipEnabled();
    }

    @Nullable
    @Override
    public PromoFeature getPendingPromo() {
        // Returns null when the label is empty, no extra exists, or the label is already promoted.
        // The returned feature's key is the label, so markPromoted on it stores that label.
        Configuration.ActionModeConfig config = getConfig();
        String label = config.getLabel();
        if (TextUtils.isEmpty(label) || config.getExtra() == null) {
            return null;
        }
        if (!isNotPromoted(label)) {
            return null;
        }
        return new PromoFeature(config.getExtra().getFeatureId(), config.getExtra().getTitle(), label);
    }

    @Override
    public void promoteIfNew() {
        Configuration.ActionModeConfig config = getConfig();
        // promoteIfNew and promoteIfReturning differ only in the promo flag: this one needs it on
        // and the other needs it off. Both need the banner on, a non-empty label and no extra.
        if (config.isBannerEnabled() && config.isPromoEnabled() && !TextUtils.isEmpty(config.getLabel())
                && config.getExtra() == null) {
            storePromoted(config.getLabel());
        }
    }

    @Override
    public void promoteIfReturning() {
        Configuration.ActionModeConfig config = getConfig();
        if (config.isBannerEnabled() && !TextUtils.isEmpty(config.getLabel())
                && !config.isPromoEnabled() && config.getExtra() == null) {
            storePromoted(config.getLabel());
        }
    }

    @Override
    public void markPromoted(@Nullable PromoFeature feature) {
        if(feature != null) {
            storePromoted(feature.getKey());
        }
    }

    private boolean isNotPromoted(String id) {
        // TextUtils.isEmpty treats null as empty, so an empty or null id never counts as not
        // promoted, and every show check fails for it.
        return !TextUtils.isEmpty(id) && !getPromotedFeatures().contains(id);
    }

    // Loaded from preferences once and cached afterwards
    private Set<String> getPromotedFeatures() {
        if (promotedFeatures == null) {
            // Copied into a new HashSet so later adds change a set this store owns.
            promotedFeatures = new HashSet<>(preferences.getStringSet("promoted_features", Collections.emptySet()));
        }
        return promotedFeatures;
    }

    private void storePromoted(String id) {
        Set<String> promoted = getPromotedFeatures();
        promoted.add(id);
        // Writes the whole set back; apply saves asynchronously, while the cached set already
        // holds the id.
        preferences.edit().putStringSet("promoted_features", promoted).apply();
    }

    private Configuration.ActionModeConfig getConfig() {
        return ConfigurationProvider
                .getProvider(context)
                .getConfiguration()
                .getActionModeConfig();
    }
}
