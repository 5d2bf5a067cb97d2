// Stand-in for the myTarget ad SDK' MyTargetUtils (not used here): the device facts the SDK would send, read from
// Android itself.
package com.my.target.common;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class MyTargetUtils {
    private MyTargetUtils() {
    }

    public static Map<String, String> collectInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("os", "Android");
        info.put("osver", Build.VERSION.RELEASE);
        info.put("manufacture", Build.MANUFACTURER);
        info.put("device", Build.MODEL);
        info.put("app", context.getPackageName());
        info.put("lang", Locale.getDefault().getLanguage());
        info.put("timezone", TimeZone.getDefault().getID());
        info.put("w", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        info.put("h", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        return info;
    }
}
