/*
 * Hands the Android sync framework the binder of one PrefetcherSyncAdapter. The adapter is held in
 * a static field, created in onCreate under a static lock only if absent, and shared by every
 * instance of the service.
 */
package ru.pelraro.logic.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PrefetcherSyncService")
public class PrefetcherSyncService extends Service {

	private static final Object lock = new Object();

	private static PrefetcherSyncAdapter adapter = null;

	private static final Log log = Log.getLog(PrefetcherSyncService.class);

	@Override
	public void onCreate() {
		synchronized (lock) {
			if (adapter == null) {
				adapter = new PrefetcherSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return adapter.getSyncAdapterBinder();
	}
}
