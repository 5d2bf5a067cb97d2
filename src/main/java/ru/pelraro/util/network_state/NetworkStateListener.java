/*
 * Declares a callback that receives a new network state value.
 */
package ru.pelraro.util.network_state;

public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkStateReceiver.NetworkState state);
}
