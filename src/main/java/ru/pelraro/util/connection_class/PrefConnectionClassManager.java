/*
 * Takes the connection quality from the test_signal_quality default shared preference instead of
 * measuring it. The constructor calls start, which registers for changes and applies the stored
 * value at once; stop unregisters.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

public class PrefConnectionClassManager extends MailRuConnectionClassManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public PrefConnectionClassManager(@NonNull Context pContext, @NonNull NetworkInfoProvider pNetworkProvider) {
        super(pContext, pNetworkProvider);
        start();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The stored string must be a ConnectionQuality constant name; a missing key gives
        // UNKNOWN. Only a value that differs from the current quality is applied, and it is then
        // also saved as the override in ConnectionQualityStore.
        if ("test_signal_quality".equals(key)) {
            ConnectionQuality quality = ConnectionQuality.valueOf(
                    sharedPreferences.getString(key, ConnectionQuality.UNKNOWN.name()));
            if (getQuality() != quality) {
                updateQuality(quality);
                ConnectionQualityStore.setOverrideQuality(quality);
            }
        }
    }

    @Override
    public void start() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Applies the stored value now rather than waiting for the next change.
        onSharedPreferenceChanged(sharedPreferences, "test_signal_quality");
    }

    @Override
    public void stop() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
