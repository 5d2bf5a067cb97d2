/*
 * Classifies connectivity broadcasts as WIFI, MOBILE or NONE and forwards the result to the
 * subclass's onNetworkStateChanged. Each broadcast reads the active NetworkInfo from
 * ConnectivityManager and passes it to getNetworkState, which checks getCachedState first. As a
 * SharedPreferences listener, it also forwards a state written under the test preference key.
 * Subclasses only supply onNetworkStateChanged; that receiver and preference changes both call it.
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public abstract class NetworkStateReceiver extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The context argument is not stored or used.
     */
    public NetworkStateReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        onNetworkStateChanged(getNetworkState(context, activeNetworkInfo));
    }

    protected abstract void onNetworkStateChanged(NetworkState state);

    protected static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and getNetworkState treats
        // that as NONE.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static NetworkState getNetworkState(Context context, NetworkInfo networkInfo) {
        // getCachedState returns null, so the NetworkInfo below decides the result.
        NetworkState networkState = getCachedState(context);
        if (networkState != null) {
            return networkState;
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            // Any connected type other than TYPE_WIFI, such as ethernet, is reported as MOBILE.
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
        }
        return NetworkState.NONE;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the test key triggers a callback, and its "disabled" value produces no callback.
        if (TEST_PREFERENCE_NETWORK_STATUS.equals(s)) {
            NetworkState networkState = getTestNetworkState(sharedPreferences);
            if (networkState != null) {
                onNetworkStateChanged(networkState);
            }
        }
    }

    private static final String TEST_PREFERENCE_NETWORK_STATUS = "test_network_state";

    @Nullable
    private static NetworkState getTestNetworkState(SharedPreferences preferences) {
        String networkState = preferences.getString(TEST_PREFERENCE_NETWORK_STATUS, "disabled");
        // Any value other than "disabled" must exactly match an enum name such as "WIFI", or
        // valueOf throws IllegalArgumentException.
        return !"disabled".equals(networkState) ? NetworkState.valueOf(networkState) : null;
    }

    public enum NetworkState {
        WIFI, MOBILE, NONE;
    }

    @Nullable
    private static NetworkState getCachedState(Context context) {
        return null;
    }
}
