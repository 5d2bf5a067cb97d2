/*
 * The quality travels in the event Bundle as the name of the enum constant. putConnectionQuality
 * writes it, and handle turns it back into a ConnectionQuality and hands it to the prefetcher.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * The connection quality changed: the prefetcher adapts what it loads.
 */
public class ConnectionQualityChangedEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_QUALITY = "EXTRA_CONNECTION_QUALITY";

    public static void putConnectionQuality(Bundle data, ConnectionQuality quality) {
        data.putString(EXTRA_QUALITY, quality.name());
    }

    public ConnectionQualityChangedEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        String quality = getData().getString(EXTRA_QUALITY);
        // A missing value becomes UNKNOWN. A string that names no constant makes valueOf throw
        // IllegalArgumentException.
        getPrefetcher().setConnectionQuality(quality != null ? ConnectionQuality.valueOf(quality) : ConnectionQuality.UNKNOWN);
    }
}
