/*
 * Reads the device advertising ID through Google Play services. Every caught failure is logged and
 * produces a null return, so callers only need a null check. The Play services call blocks, so
 * this belongs off the main thread.
 */
package ru.pelraro.network;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.util.log.Log;

public abstract class AdvertisingIdHelper {

	private final static Log log = Log.getLog(AdvertisingIdHelper.class);

	public static String getAdvertisingId(final Context context) {
		String result = null;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			// A null info object also falls through to the null result instead of returning early.
			if (adInfo != null) {
				return adInfo.getId();
			}
		} catch (final IOException e) {
			log.e("getAdvertisingId - Unrecoverable error connecting to Google Play services (e.g.,\n" +
					"the old version of the service doesn't support getting AdvertisingId)", e);
		} catch (final GooglePlayServicesNotAvailableException e) {
			log.e("getAdvertisingId - Google Play services is not available entirely", e);
		} catch (final GooglePlayServicesRepairableException e) {
			log.e("getAdvertisingId - error", e);
		}
		return result;
	}

}
