/*
 * The delay travels in the event's Bundle. The sender stores it with putDelay under a private key,
 * and handle reads it back and passes it to prefetchWithDelay with the mailbox context.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * A check for new mail, started after the delay the event carries.
 */
public class CheckNewEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_DELAY = "EXTRA_DELAY";

    public static void putDelay(Bundle data, long delay) {
        data.putLong(EXTRA_DELAY, delay);
    }

    public CheckNewEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // A missing delay reads as 0. The unit is whatever putDelay's caller used.
        getPrefetcher().prefetchWithDelay(getMailboxContext(), getData().getLong(EXTRA_DELAY, 0L));
    }
}
