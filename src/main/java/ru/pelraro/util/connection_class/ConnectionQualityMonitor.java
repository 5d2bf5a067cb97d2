/*
 * Contract for a source of ConnectionQuality: listeners hear changes, getQuality is declared
 * non-null, and reset, start and stop control the monitoring.
 */
package ru.pelraro.util.connection_class;

import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

public interface ConnectionQualityMonitor {

    public void addListener(QualityListener listener);

    public void removeListener(QualityListener listener);

    @NonNull
    public ConnectionQuality getQuality();

    /**
     * Resets monitor data
     */
    public void reset();

    /**
     * Starts monitoring
     */
    public void start();

    /**
     * Stops monitoring
     */
    public void stop();

    interface QualityListener {
        void onQualityChanged(ConnectionQuality quality);
    }
}
