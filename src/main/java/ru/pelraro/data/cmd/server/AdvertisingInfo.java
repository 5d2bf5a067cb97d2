/*
 * Reads the device's advertising settings from Google Play services through two static lookups,
 * each returning text or null. One lookup is delegated to AdvertisingIdHelper; the other calls
 * AdvertisingIdClient directly and turns its failures into a logged null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.network.AdvertisingIdHelper;
import ru.pelraro.util.log.Log;

/**
 * The device's advertising id and whether the user lets it be used for ads, as Play services
 * report them; both lookups may block, so callers should avoid the main thread.
 */
public abstract class AdvertisingInfo {

    private static final Log LOG = Log.getLog(AdvertisingInfo.class);

    /**
     * Null when Play services give no id.
     */
    public static String getAdvertisingId(Context context) {
        return AdvertisingIdHelper.getAdvertisingId(context);
    }

    /**
     * "1" when ads may be personalised, "0" when the user limited ad tracking, null when Play
     * services give no answer.
     */
    public static String isAdsEnabled(Context context) {
        // A limited-tracking flag is inverted: a user who opted out of personalised ads gets "0",
        // anyone else gets "1". Any of the three caught Play services failures is logged and ends
        // in the null below.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                return adInfo.isLimitAdTrackingEnabled() ? "0" : "1";
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            LOG.e("isAdsEnabled - Google Play services did not answer", e);
        }
        return null;
    }
}
