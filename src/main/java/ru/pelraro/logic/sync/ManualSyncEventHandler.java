/*
 * Handles a manual sync event by passing the account's mailbox context, built from the sync
 * extras, to prefetchWithMode.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * A sync the user asked for: the mailbox is synced in its current list mode.
 */
public class ManualSyncEventHandler extends PrefetchEventHandler {

    public ManualSyncEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // This is the same call the folder-change and push handlers make, so the three events only
        // differ in how they reach here.
        getPrefetcher().prefetchWithMode(getMailboxContext());
    }
}
