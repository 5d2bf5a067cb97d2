/*
 * Read-only set of device conditions passed to each state's isReady: battery, network, connection
 * quality and the attachment prefetch setting.
 */
package ru.pelraro.logic.prefetch;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.network_state.NetworkStateReceiver;

public interface PrefetchConditions {

	BatteryStateReceiver.BatteryState getBatteryState();

	NetworkStateReceiver.NetworkState getNetworkState();

	ConnectionQuality getConnectionQuality();

	BaseSettingsActivity.PrefetchAttach getPrefetchAttach();
}
