/*
 * Builds a device description in two ways: getDeviceInfo copies a fresh DeviceInfo into a map, and
 * collect turns that map into "name: value" lines. collect then appends the SDK level and the
 * memory state read from the ActivityManager. getAndroidId reads the system's Android id and is
 * also what DeviceIdentity.getUdid returns.
 */
package ru.pelraro.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers the device description for crash reports and analytics.
 */
public class DeviceInfoCollector {

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Map<String, Object> getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo(context);
        // A HashMap, so the lines of collect come in no fixed order.
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("app_version", info.getAppVersion());
        ret.put("os", info.getOs());
        ret.put("os_version", info.getOsVersion());
        ret.put("device", DeviceInfo.getDeviceName());
        ret.put("language", info.getLanguage());
        ret.put("country", info.getCountry());
        ret.put("timezone", info.getTimezone());
        return ret;
    }

    /**
     * One "name: value" line per fact, for a crash description.
     */
    public String collect(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : getDeviceInfo(context).entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        // The sdk and memory lines always follow the map's lines.
        sb.append("sdk: ").append(Build.VERSION.SDK_INT).append('\n');
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When no ActivityManager is returned, the memory lines are left out instead of failing.
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // availMem is a count of bytes.
            sb.append("available memory: ").append(memoryInfo.availMem).append('\n');
            sb.append("low memory: ").append(memoryInfo.lowMemory).append('\n');
        }
        return sb.toString();
    }
}
