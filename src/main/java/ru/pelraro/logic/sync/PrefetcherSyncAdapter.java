/*
 * Turns a framework sync request into a prefetch event. The event kind is read as an int from the
 * extras. Then, on the main thread, the account's prefetcher is looked up, and the handler that
 * the event makes is run with the same extras. A request without a known event kind does nothing.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.logic.prefetch.PrefetcherManager;
import ru.pelraro.logic.prefetch.PrefetcherStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Receives the prefetch events sent as syncs of the mailbox content authority and hands each to
 * the account's prefetcher, on the main thread where the prefetchers live.
 */
@LogConfig(logLevel = Level.D, logTag = "PrefetcherSyncAdapter")
public class PrefetcherSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final Log LOG = Log.getLog(PrefetcherSyncAdapter.class);

    /**
     * The handler is bound to the main looper, so tasks posted from the sync thread run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PrefetcherSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // The value is -1 when the extra is absent. Whatever fromInt maps to null ends the sync at
        // the check below.
        final PrefetcherStateListener.PrefetcherEvent event =
                PrefetcherStateListener.PrefetcherEvent.fromInt(extras.getInt("EXTRA_EVENT_TYPE_KEY", -1));
        LOG.d("onPerformSync account=" + account.name + " event=" + event);
        if (event == null) {
            return;
        }
        // onPerformSync returns as soon as the task is posted. The framework therefore treats the
        // sync as finished before the handler runs, and syncResult is never filled in.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The prefetcher is looked up inside the posted task, so the lookup also happens
                // on the main thread.
                Prefetcher prefetcher = Locator.from(getContext()).locate(PrefetcherManager.class).getPrefetcher(account);
                // The extras are passed unchanged, and each handler reads its own keys from them.
                event.getEventHandler(prefetcher, account, extras).handle();
            }
        });
    }
}
