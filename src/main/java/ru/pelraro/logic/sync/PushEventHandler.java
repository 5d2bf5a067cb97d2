/*
 * Handles a push event by passing the account's mailbox context, built from the sync extras, to
 * prefetchWithMode.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * A push about new mail: the mailbox is synced in its current list mode.
 */
public class PushEventHandler extends PrefetchEventHandler {

    public PushEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // The folder is the one putFolderId wrote into the extras, or folder 0 when none was
        // written.
        getPrefetcher().prefetchWithMode(getMailboxContext());
    }
}
