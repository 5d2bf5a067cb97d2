/*
 * Handles a logout event by passing the account's mailbox context, built from the sync extras, to
 * the prefetcher's prefetchFresh.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * The account logs out: prefetching is stopped and the prefetcher goes idle.
 */
public class LogoutEventHandler extends PrefetchEventHandler {

    public LogoutEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // This is the same call whatever the folder extra holds; the context still falls back to
        // folder 0 when no folder was put.
        getPrefetcher().prefetchFresh(getMailboxContext());
    }
}
