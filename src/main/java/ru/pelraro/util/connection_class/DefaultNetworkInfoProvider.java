/*
 * Supplies the active network from the system connectivity service, but only when it is connected
 * or connecting; a disconnected network, no active network or a missing service all yield null.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public class DefaultNetworkInfoProvider implements NetworkInfoProvider {

    private final Context context;

    public DefaultNetworkInfoProvider(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting()
                    ? networkInfo : null;
        }
        return null;
    }
}
