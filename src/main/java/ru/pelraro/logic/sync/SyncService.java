/*
 * Exposes one AccountSyncAdapter's binder to the Android sync framework. The adapter lives in a
 * static field, is created in onCreate under a static lock only if absent, and is shared by every
 * instance of the service.
 */
package ru.pelraro.logic.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = " SyncService")
public class SyncService extends Service {

	private static final Object lock = new Object();

	private static AccountSyncAdapter adapter = null;

	private static final Log log = Log.getLog(SyncService.class);

	@Override
	public void onCreate() {
		synchronized (lock) {
			if (adapter == null) {
				adapter = new AccountSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return adapter.getSyncAdapterBinder();
	}
}
