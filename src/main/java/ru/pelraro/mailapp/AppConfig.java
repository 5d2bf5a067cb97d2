/*
 * Holds build-wide constants that are parsed from string literals when the class loads. They cover
 * build-variant flags, feature switches, a retry count, the push factory taken from the push-type
 * enum, and the accepted account type, which is resolved by its string value.
 */
package ru.pelraro.mailapp;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.push.PushFactory;
import ru.pelraro.util.push.PushType;

public final class AppConfig {
    /**
     * The three build-variant flags are boxed Boolean values, while the switches below are
     * primitive booleans.
     */
    public static final Boolean isTestBuild = Boolean.parseBoolean("false");
    public static final Boolean isBetaBuild = Boolean.parseBoolean("false");
    public static final Boolean isStagingBuild = Boolean.parseBoolean("false");
    public static final PushFactory pushFactory = PushType.GCM.getPushFactory();
    public static final boolean isAnalyticsDisabled = Boolean.parseBoolean("false");
    public static final boolean isNotificationsEnabled = Boolean.parseBoolean("true");
    public static final boolean isUpdateCheckEnabled = Boolean.parseBoolean("true");
    public static final boolean isTrackingDisabled = Boolean.parseBoolean("false");
    /**
     * Parsed from the literal, so retryCount is 10.
     */
    public static final int retryCount = Integer.parseInt("10");
    public static final boolean isCacheEnabled = Boolean.parseBoolean("true");
    /**
     * Resolved by value through getEnumByValue during class initialisation, so whatever that
     * lookup returns is fixed for the process.
     */
    public static final Authenticator.ValidAccountTypes validAccountType = Authenticator.ValidAccountTypes.getEnumByValue("com.my.mail");
}
