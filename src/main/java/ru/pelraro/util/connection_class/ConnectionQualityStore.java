/*
 * Gives a process-wide quality that a set override replaces; with a null override it falls back to
 * Facebook's shared ConnectionClassManager. Listeners register directly with that manager, so
 * setting an override notifies nobody.
 */
package ru.pelraro.util.connection_class;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

public class ConnectionQualityStore {
    private static ConnectionQuality quality;
    public static ConnectionQuality getQuality() {
        if (quality != null) {
            return quality;
        }
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
    }

    public static ConnectionQuality addListener(ConnectionClassManager.ConnectionClassStateChangeListener listener) {
        return ConnectionClassManager.getInstance().register(listener);
    }

    public static void removeListener(ConnectionClassManager.ConnectionClassStateChangeListener listener) {
        ConnectionClassManager.getInstance().remove(listener);
    }

    /**
     * Passing null removes the override.
     */
    public static void setOverrideQuality(ConnectionQuality quality) {
        ConnectionQualityStore.quality = quality;
    }
}
