// Stand-in for Fabric (the SDK that hosts Crashlytics, not used here): keeps the kits it is given so that
// isInitialized and getKit answer as the real one does; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Kit[] kits;

    /**
     * Each call here replaces the kits; in Fabric, with returns the instance and later calls keep
     * the first setup.
     */
    public static void with(Context context, Kit... given) {
        kits = given.clone();
    }

    public static boolean isInitialized() {
        return kits != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Kit[] current = kits;
        if (current != null) {
            for (Kit kit : current) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
