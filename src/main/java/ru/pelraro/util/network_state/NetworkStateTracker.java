/*
 * Keeps the latest network state in a field that a private NetworkStateReceiver subclass updates
 * on each connectivity broadcast. The constructor builds that receiver and registers it for
 * CONNECTIVITY_ACTION through BroadcastSafe, so tracking starts as soon as the object exists.
 * getState returns whatever the last broadcast delivered.
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ru.pelraro.utils.safeutils.BroadcastSafe;

public class NetworkStateTracker {
    private final BroadcastReceiver receiver;
    private final Context context;
    private NetworkStateReceiver.NetworkState state;

    public NetworkStateTracker(Context context) {
        this.context = context;
        this.receiver = new Receiver(context);
        // Until the first broadcast arrives, getState reports NONE even if a network is connected.
        this.state = NetworkStateReceiver.NetworkState.NONE;
        register();
    }

    public void refresh(){
        state=getState();
    }

    private void register() {
        BroadcastSafe.create(context)
                .registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
    }


    public NetworkStateReceiver.NetworkState getState() {
        return state;
    }

    /**
     * Inner class, so each broadcast writes straight into the enclosing tracker's state field.
     */
    private class Receiver extends NetworkStateReceiver{

        public Receiver(Context context) {
            super(context);
        }

        @Override
        protected void onNetworkStateChanged(NetworkState state) {
            NetworkStateTracker.this.state=state;
        }
    }
}
