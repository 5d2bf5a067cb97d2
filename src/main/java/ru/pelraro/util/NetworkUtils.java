/*
 * Static helpers that each fetch the running application through reflection and then ask the
 * platform. Telephony gives country and operator, configuration and package manager give the
 * device form, and the build configuration decides reporting. Every call looks the context and
 * services up afresh, so nothing is cached and answers follow the current state.
 */
package ru.pelraro.util;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

import ru.pelraro.mailapp.AppConfig;

/**
 * Facts about the device and its network for code that has no context at hand: connectivity, the
 * kind of device, and whether the user is in the app's home country (Russia) by network, operator,
 * SIM or locale. Reads the running application's context.
 */
public class NetworkUtils {
    private static final String DOMESTIC_COUNTRY = "ru";
    private static final String DOMESTIC_MCC = "250";

    private NetworkUtils() {
    }

    private static Context getContext() {
        try {
            // Reflectively calls the framework's current-application accessor. Any reflective
            // failure becomes an IllegalStateException, so callers never see a checked exception.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }

    public static boolean isNetworkAvailable() {
        // Delegates to the same-named check in ru.pelraro.utils, which takes the context
        // explicitly.
        return ru.pelraro.utils.NetworkUtils.isNetworkAvailable(getContext());
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    private static TelephonyManager getTelephony() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isDomesticNetwork() {
        TelephonyManager telephony = getTelephony();
        // Compares the registered network's country with "ru", ignoring case; no telephony service
        // means false.
        return telephony != null && DOMESTIC_COUNTRY.equalsIgnoreCase(telephony.getNetworkCountryIso());
    }

    public static boolean isDomesticOperator() {
        TelephonyManager telephony = getTelephony();
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // The operator string begins with DOMESTIC_MCC for a domestic operator, so a prefix match
        // is enough. An empty or null operator gives false.
        return operator != null && operator.startsWith(DOMESTIC_MCC);
    }

    public static boolean isDomesticSimCountry() {
        TelephonyManager telephony = getTelephony();
        // Same test as isDomesticNetwork, but on the SIM's country, which does not change while
        // roaming.
        return telephony != null && DOMESTIC_COUNTRY.equalsIgnoreCase(telephony.getSimCountryIso());
    }

    public static boolean isDomesticLocale() {
        // Uses the JVM default locale, so it follows the user's locale settings rather than the
        // device's location.
        return DOMESTIC_COUNTRY.equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isTablet() {
        // 600 dp smallest width is the tablet line: a 411 dp phone gives false and a 600 dp tablet
        // gives true, in either orientation.
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isWearable() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /**
     * A phone-sized device: not a tablet, TV or watch.
     */
    public static boolean isHandset() {
        // Short-circuits, so a tablet never queries the UI mode or package manager.
        return !isTablet() && !isTv() && !isWearable();
    }

    /**
     * A handset that can make calls.
     */
    public static boolean isSmartphone() {
        // A Wi-Fi-only handset gives false because it lacks the telephony feature.
        return isHandset() && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * True if some installed app takes shared text, so a plate can be shared whatever the device.
     */
    public static boolean shouldHandlePlateShare() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Flag 0 lists every matching activity, not just default ones; an empty list means nothing
        // can receive the share.
        return !getContext().getPackageManager().queryIntentActivities(share, 0).isEmpty();
    }

    /**
     * Crash reports may be sent unless the build turns analytics or tracking off.
     */
    public static boolean isReportingAllowed() {
        // Both build flags must be off; either one set disables reporting.
        return !AppConfig.isAnalyticsDisabled && !AppConfig.isTrackingDisabled;
    }
}
