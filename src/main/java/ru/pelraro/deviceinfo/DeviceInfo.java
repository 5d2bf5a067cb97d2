/*
 * Snapshots the app version, OS, locale, time zone and device name when a DeviceInfo is
 * constructed, so later reads and serialization see the values of that moment.
 * appendQueryParameters writes them as query parameters of a request URL and skips empty ones.
 * Subclasses reuse the static append to add their own parameters.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the servers are told about the device and the app: taken once, when constructed, so it can
 * travel in a Bundle.
 */
public class DeviceInfo implements Serializable {

    /**
     * Fixed so that a serialized snapshot still reads back after this class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private final String appVersion;
    private final String os;
    private final String osVersion;
    private final String language;
    private final String country;
    private final String timezone;
    private final String deviceName;

    public DeviceInfo(Context context) {
        appVersion = readAppVersion(context);
        os = "Android";
        osVersion = Build.VERSION.RELEASE;
        // Language and country come from the default locale at construction time; a locale with no
        // country gives "" and append then leaves country out.
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        timezone = TimeZone.getDefault().getID();
        deviceName = getDeviceName();
    }

    private static String readAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version, which append leaves out of the URL.
            return "";
        }
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space, read from Build on every call rather than
        // stored.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Adds the device description to a request URL; empty values are left out.
     */
    public void appendQueryParameters(Uri.Builder builder) {
        append(builder, "os", os);
        append(builder, "os_version", osVersion);
        append(builder, "ver", appVersion);
        // vendor and model are read from Build at each call, unlike the fields captured in the
        // constructor.
        append(builder, "vendor", Build.MANUFACTURER);
        append(builder, "model", Build.MODEL);
        append(builder, "device_name", deviceName);
        append(builder, "country", country);
        append(builder, "language", language);
        append(builder, "timezone", timezone);
    }

    protected static void append(Uri.Builder builder, String name, String value) {
        // Null and "" both skip the parameter, so no name ever appears with an empty value.
        if (value != null && value.length() > 0) {
            builder.appendQueryParameter(name, value);
        }
    }
}
