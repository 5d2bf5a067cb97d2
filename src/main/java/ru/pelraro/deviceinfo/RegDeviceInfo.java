/*
 * Extends DeviceInfo with the installation's device id. The id is read once through DeviceIdentity
 * when constructed, which creates and stores it on first use, and is appended as "device_id" after
 * the base parameters.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.net.Uri;

/**
 * Device info for the registration host, which also wants the device id.
 */
public class RegDeviceInfo extends DeviceInfo {

    private static final long serialVersionUID = 1L;

    private final String deviceId;

    public RegDeviceInfo(Context context) {
        super(context);
        deviceId = DeviceIdentity.getInstance(context).getDeviceId();
    }

    @Override
    public void appendQueryParameters(Uri.Builder builder) {
        super.appendQueryParameters(builder);
        append(builder, "device_id", deviceId);
    }
}
