/*
 * Estimates quality from the network type alone, with no measurement. Start reads the current
 * network, then listens for connectivity broadcasts, each of which re-reads the network and
 * publishes its estimate. A lost network (null info) publishes UNKNOWN when it comes from a
 * broadcast, while at start it leaves the value untouched.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.utils.safeutils.BroadcastSafe;

public class NetworkConnectionManager extends MailRuConnectionClassManager {
    private final NetworkStateChangeReceiver receiver = new NetworkStateChangeReceiver(new NetworkInfoCallback() {
        @Override
        public void onNetworkInfo(NetworkInfo info) {
            ConnectionQuality quality = ConnectionQuality.UNKNOWN;
            if (info != null) {
                quality = qualityFromNetwork(info);
            }
            updateQuality(quality);
        }
    });

    public NetworkConnectionManager(Context context, NetworkInfoProvider infoProvider) {
        super(context, infoProvider);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastSafe.create(getContext())
                .registerReceiver(receiver, intentFilter)
                .execute();
    }

    private void unregisterReceiver() {
        BroadcastSafe.create(getContext())
                .unregisterReceiver(receiver)
                .execute();
    }


    private void refreshFromNetwork() {
        NetworkInfo info = getNetworkInfo();
        if (info != null) {
            updateQuality(qualityFromNetwork(info));
        }
    }

    private ConnectionQuality qualityFromNetwork(NetworkInfo info) {
        ConnectionQuality quality = ConnectionQuality.UNKNOWN;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int type = info.getSubtype();
            if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                quality = ConnectionQuality.EXCELLENT;
            } else if (type == TelephonyManager.NETWORK_TYPE_HSPA ||
                    type == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    type == TelephonyManager.NETWORK_TYPE_HSUPA) {
                quality = ConnectionQuality.GOOD;
            } else if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
                quality = ConnectionQuality.MODERATE;
            } else if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
                quality = ConnectionQuality.POOR;
            }
        }
        // Any other network, such as Wi-Fi, or another mobile subtype, such as UMTS, is still
        // UNKNOWN here and becomes MODERATE when connected or connecting, so Wi-Fi yields
        // MODERATE.
        if (quality == ConnectionQuality.UNKNOWN && info.isConnectedOrConnecting()) {
            quality = ConnectionQuality.MODERATE;
        }
        return quality;
    }

    @Override
    public void start() {
        // Reading before registering publishes a value without waiting for the first broadcast.
        refreshFromNetwork();
        registerReceiver();
    }

    @Override
    public void stop() {
        // Stopping leaves the last published quality in place.
        unregisterReceiver();
    }

}
