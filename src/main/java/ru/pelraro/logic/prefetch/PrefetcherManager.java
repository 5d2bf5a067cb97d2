/*
 * Keeps one Prefetcher per Android account, created lazily on the first lookup and dropped on
 * removal. Each new Prefetcher gets the shared CommonDataManager and RequestArbiter. It also gets
 * a snapshot of battery state, network state and connection quality read when it is created.
 * Callers reach either every prefetcher at once or the one for an account that already has one.
 */
package ru.pelraro.logic.prefetch;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.HashMap;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.BroadcastSafe;

public class PrefetcherManager {

	public interface PrefetcherCallback {
		void apply(Prefetcher prefetcher);
	}

	/**
	 * Keyed by Account equality. An entry lives until removePrefetcher is called for that account.
	 */
	private final HashMap<Account, Prefetcher> prefetchers = new HashMap<>();
	private final Context context;

	public PrefetcherManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates and stores a prefetcher on the first call for an account, so this never returns
	 * null. Later calls return the same instance.
	 */
	public Prefetcher getPrefetcher(Account account) {
		Prefetcher prefetcher = prefetchers.get(account);
		if (prefetcher == null) {
			prefetcher = createPrefetcher();
			prefetchers.put(account, prefetcher);
		}
		return prefetcher;
	}

	public void removePrefetcher(Account account) {
		prefetchers.remove(account);
	}
	/**
	 * Battery, network and quality are read once here, so later changes do not reach the
	 * Prefetcher through these arguments.
	 */
	protected Prefetcher createPrefetcher() {
		final CommonDataManager commonDataManager = CommonDataManager.getInstance(context);
		final RequestArbiter arbiter = RequestArbiter.getInstance(context);
		return new Prefetcher(context, commonDataManager, getBatteryState(context), getNetworkState(context),
				getConnectionQuality(context), arbiter);
	}

	public void forEachPrefetcher(PrefetcherCallback callback) {
		for (Prefetcher prefetcher : prefetchers.values()) {
			callback.apply(prefetcher);
		}
	}

	/**
	 * Unlike getPrefetcher, this never creates one. The callback runs only if the account already
	 * has a prefetcher.
	 */
	public void applyToPrefetcher(Account account, PrefetcherCallback callback) {
		Prefetcher prefetcher = prefetchers.get(account);
		if (prefetcher != null) {
			callback.apply(prefetcher);
		}
	}

	private static NetworkStateReceiver.NetworkState getNetworkState(Context context) {
		return NetworkStateReceiver.getNetworkState(context, getActiveNetworkInfo(context));
	}

	@Nullable
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service yields null, which is then passed to NetworkStateReceiver
		// as the active network info.
		if (connectivityManager == null) {
			return null;
		}
		return connectivityManager.getActiveNetworkInfo();
	}

	private static BatteryStateReceiver.BatteryState getBatteryState(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Asks for the battery broadcast with a null receiver, the usual Android way to read the
		// sticky battery intent without subscribing. A null result is treated as HIGH.
		Intent batteryStatus = BroadcastSafe.create(context).registerReceiver(null, ifilter).execute();
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra("level", -1);
			int scale = batteryStatus.getIntExtra("scale", -1);

			// Level over scale gives a fraction. Level 15 of scale 100 is 0.15, below 0.2, so the
			// result is LOW; 50 of 100 is 0.5, so HIGH. If both extras are missing, -1/-1 is 1.0
			// and the result is HIGH.
			float batteryPct = level / (float) scale;
			return batteryPct < 0.2f ? BatteryStateReceiver.BatteryState.LOW : BatteryStateReceiver.BatteryState.HIGH;
		} else return BatteryStateReceiver.BatteryState.HIGH;
	}

	private static ConnectionQuality getConnectionQuality(Context context) {
		// Reads the current quality from the ConnectionQualityMonitor located through the Locator
		// for this context.
		return Locator.from(context).locate(ConnectionQualityMonitor.class).getQuality();
	}
}
