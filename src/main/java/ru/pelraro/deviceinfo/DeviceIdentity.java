/*
 * Keeps one process-wide DeviceIdentity built on the application context. Its constructor reads
 * the device id from the "device_identity" preferences, or makes one on first run and stores it,
 * so the same id comes back until the app's data is cleared. getUdid asks the system for the
 * Android id on every call, and getDeviceInfo builds a fresh DeviceInfo snapshot each time.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids of this installation: the device id is made once and kept in the preferences, the udid comes
 * from the system's Android id.
 */
public class DeviceIdentity {

    private static final String PREFS = "device_identity";
    private static final String KEY_DEVICE_ID = "device_id";

    private static DeviceIdentity instance;

    private final Context context;
    private final String deviceId;

    private DeviceIdentity(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            // Thirty-two hex characters: a random UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background; the id in memory is already final, so callers never
            // wait on the disk.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
    }

    public static synchronized DeviceIdentity getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new DeviceIdentity(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUdid() {
        return new DeviceInfoCollector().getAndroidId(context);
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(context);
    }
}
