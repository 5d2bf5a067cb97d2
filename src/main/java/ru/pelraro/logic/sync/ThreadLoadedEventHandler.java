/*
 * Handles a thread event. The sender stores the thread id with putThreadId, and handle reads it
 * back and passes it with the mailbox context to prefetchThread.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * A thread was shown: its letters are prefetched.
 */
public class ThreadLoadedEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_THREAD_ID = "EXTRA_THREAD_ID";

    /**
     * This must run on the extras before the sync is requested, because handle reads the same key.
     */
    public static void putThreadId(Bundle data, String threadId) {
        data.putString(EXTRA_THREAD_ID, threadId);
    }

    public ThreadLoadedEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // A missing thread id comes back as null from getString and is passed on unchanged.
        getPrefetcher().prefetchThread(getMailboxContext(), getData().getString(EXTRA_THREAD_ID));
    }
}
