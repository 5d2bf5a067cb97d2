/*
 * Base for intent-handling services that can hold an optional partial wake lock while handling and
 * defer start commands until the data manager is ready. It also reports completion of each intent
 * to callers that bound through the shared CommandBinder. Subclasses implement only handleIntent,
 * which runs on the worker thread of the IntentService.
 */
package ru.pelraro.util.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class BackgroundService extends IntentService {

    /**
     * Shared by onBind and onHandleIntent, so an intent dispatched through this binder gets its
     * callback once handling finishes.
     */
    private final CommandBinder binder = new CommandBinder(this);
    private final BackgroundRunner runner;
    private final WakeLockProvider wakeLockProvider;

    public BackgroundService(String name, boolean useWakeLock, boolean checkAuthStatus) {
        super(name);
        runner = new BackgroundRunner(checkAuthStatus);
        wakeLockProvider = new WakeLockProvider(useWakeLock, name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The handle is a no-op when wake locks are disabled, so the try/finally below works the
        // same either way.
        WakeLockProvider.WakeLockHandle wakeLock = wakeLockProvider.create(this);
        try {
            wakeLock.acquire();
            if (intent != null) {
                handleIntent(intent);
            }
        } finally {
            wakeLock.release();
            // This runs in finally, so a bound caller is notified even when handleIntent throws or
            // the intent is null; complete ignores a null intent.
            binder.complete(intent);
        }
    }

    protected abstract void handleIntent(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // With the auth check on and the manager not authorized, START_NOT_STICKY is returned now
        // and the intent is queued later through super.onStartCommand from onReady. Otherwise the
        // normal IntentService start result is returned.
        return runner.run(this, new BackgroundRunner.Task<Integer>() {
            @Override
            public Integer deferredResult() {
                return constant();
            }

            @Override
            public Integer immediateResult() {
                return superOnStartCommand();
            }

            public Integer superOnStartCommand() {
                return BackgroundService.super.onStartCommand(intent, flags, startId);
            }

            public Integer constant() {
                return START_NOT_STICKY;
            }

            @Override
            public void onReady() {
                BackgroundService.super.onStartCommand(intent, flags, startId);
            }
        });
    }
}
