/*
 * Mixes two stores: static volatile fields set at runtime, and the default shared preferences,
 * which hold the first distributor, the referrer and every conversion value. Call setDistributor
 * before updateDistributorsInfo, since that call records whatever is in memory as the first
 * distributor. getPlacementId and getPubNativeId read only preferences, never the fields set by
 * savePlacementId or savePubNativeId.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The distributor (partner build) the app comes from, the first distributor it was installed
 * from, the install referrer, and the ids an install campaign brings with its conversion data
 * (ad placement, PubNative id, campaign id). The ids are kept in the default shared preferences
 * and in memory.
 */
@LogConfig(logLevel = Level.D, logTag = "Distributors")
public final class Distributors {

    private static final Log LOG = Log.getLog(Distributors.class);

    static final String DEFAULT_DISTRIBUTOR = "google";
    /**
     * Facebook's placeholder placement, used when no placement is known.
     */
    static final String DEFAULT_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    private static final String META_DISTRIBUTOR = "distributor";
    private static final String PREF_FIRST_DISTRIBUTOR = "first_app_distributor";
    private static final String PREF_REFERRER = "install_referrer";
    private static final String PREF_CONVERSION_PREFIX = "conversion_";
    private static final String KEY_PLACEMENT_ID = "placement_id";
    private static final String KEY_PUBNATIVE_ID = "pubnative_id";
    private static final String KEY_CAMPAIGN_ID = "campaign_id";

    /**
     * Holds the default distributor until setDistributor replaces it; volatile, so a value set on
     * one thread is seen by others.
     */
    private static volatile Distributor sDistributor = Distributor.from(DEFAULT_DISTRIBUTOR);
    private static volatile String sReferrer;
    private static volatile String sPresetPlacementId;
    private static volatile String sPubNativeId;
    private static volatile String sInstallCampaignId;

    private Distributors() {
    }

    /**
     * A distributor by its name.
     */
    public static class Distributor {
        private final String name;

        private Distributor(String name) {
            this.name = name;
        }

        @NonNull
        public static Distributor from(@Nullable String name) {
            // Null or empty names fall back to the default, so a Distributor is never nameless and
            // equals never meets a null name.
            return new Distributor(TextUtils.isEmpty(name) ? DEFAULT_DISTRIBUTOR : name);
        }

        public String getName() {
            return name;
        }

        /**
         * The placement that the install campaign brought, else the placeholder one.
         */
        public String getDefaultPlacementId(Context context) {
            // Reads the stored conversion placement, which is the same for every Distributor
            // instance because this one's name is not used.
            String placementId = getPlacementId(context);
            return TextUtils.isEmpty(placementId) ? DEFAULT_PLACEMENT_ID : placementId;
        }

        @Override
        public boolean equals(Object o) {
            // Equal by name alone, so two instances made from the same name are interchangeable as
            // map keys.
            return o instanceof Distributor && name.equals(((Distributor) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The distributor of this build: the application's "distributor" meta-data, else "google".
     */
    @NonNull
    public static Distributor getDistributor(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return Distributor.from(metaData == null ? null : metaData.getString(META_DISTRIBUTOR));
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure also falls back to the default rather than throwing.
            return Distributor.from(null);
        }
    }

    /**
     * The distributor the app was first installed from, as DistributorStorage keeps it.
     */
    @NonNull
    public static Distributor getFirstDistributor(Context context) {
        // An empty stored value also falls back to the default through Distributor.from.
        return Distributor.from(prefs(context).getString(PREF_FIRST_DISTRIBUTOR, DEFAULT_DISTRIBUTOR));
    }

    @Nullable
    public static String getReferrer(Context context) {
        // Reads only the preference. The value setReferrer keeps in memory appears only in the log
        // line of updateDistributorsInfo.
        return prefs(context).getString(PREF_REFERRER, null);
    }

    public static void setDistributor(Distributor distributor) {
        sDistributor = distributor;
    }

    public static void setReferrer(String referrer) {
        sReferrer = referrer;
    }

    /**
     * Stores the current distributor as the first one unless one is stored already, and loads the
     * campaign ids kept from an earlier run.
     */
    public static void updateDistributorsInfo(Context context) {
        SharedPreferences preferences = prefs(context);
        // Tests with contains, not the value, so the first recorded distributor is never
        // overwritten, even by a later different build.
        if (!preferences.contains(PREF_FIRST_DISTRIBUTOR)) {
            preferences.edit().putString(PREF_FIRST_DISTRIBUTOR, sDistributor.getName()).apply();
        }
        // Reloads the campaign id from preferences on every call, replacing any in-memory value.
        sInstallCampaignId = getConversionValue(context, KEY_CAMPAIGN_ID);
        LOG.d("distributor: " + sDistributor + ", referrer: " + sReferrer + ", campaign: " + sInstallCampaignId);
    }

    /**
     * Keeps the install conversion data that the attribution SDK delivers.
     */
    public static void onConversionDataLoaded(Context context, Map<String, String> conversionData) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : conversionData.entrySet()) {
            // Each key is stored with the "conversion_" prefix, which getConversionValue reads
            // back: campaign_id becomes conversion_campaign_id. A null value removes the key, as
            // SharedPreferences.Editor defines.
            editor.putString(PREF_CONVERSION_PREFIX + entry.getKey(), entry.getValue());
        }
        editor.apply();
        // The in-memory campaign id is replaced only when the data names one, so data without it
        // keeps the earlier value.
        if (conversionData.containsKey(KEY_CAMPAIGN_ID)) {
            sInstallCampaignId = conversionData.get(KEY_CAMPAIGN_ID);
        }
    }

    @Nullable
    public static String getPlacementId(Context context) {
        return getConversionValue(context, KEY_PLACEMENT_ID);
    }

    @Nullable
    public static String getPubNativeId(Context context) {
        return getConversionValue(context, KEY_PUBNATIVE_ID);
    }

    /**
     * Memory only: getPresetPlacementId returns this, getPlacementId does not.
     */
    public static void savePlacementId(@Nullable String placementId) {
        sPresetPlacementId = placementId;
    }

    public static void savePubNativeId(@Nullable String pubNativeId) {
        sPubNativeId = pubNativeId;
    }

    @Nullable
    public static String getPresetPlacementId() {
        return sPresetPlacementId;
    }

    @Nullable
    public static String getInstallCampaignId() {
        return sInstallCampaignId;
    }

    @Nullable
    private static String getConversionValue(Context context, String key) {
        return prefs(context).getString(PREF_CONVERSION_PREFIX + key, null);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
