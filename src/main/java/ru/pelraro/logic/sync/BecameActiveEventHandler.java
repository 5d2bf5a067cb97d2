/*
 * An event handler that, when handled, passes its mailbox context to Prefetcher.cancelAndPrefetch.
 * The PrefetchEventHandler base holds the account, prefetcher and event data.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * The app came to the foreground: running prefetch is dropped and the mailbox is prefetched anew.
 */
public class BecameActiveEventHandler extends PrefetchEventHandler {

    public BecameActiveEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        getPrefetcher().cancelAndPrefetch(getMailboxContext());
    }
}
