/*
 * Handles a letter-body event in two halves: the sender stores the letter id in the extras with
 * putMessageId, and handle reads it back and passes it with the mailbox context to prefetchBody.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * A letter body was shown: what goes with that letter is prefetched.
 */
public class MailBodyLoadedEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    /**
     * This must run on the extras before the sync is requested, because handle reads the same key.
     */
    public static void putMessageId(Bundle data, String messageId) {
        data.putString(EXTRA_MESSAGE_ID, messageId);
    }

    public MailBodyLoadedEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // A missing id comes back as null from getString and is handed on unchanged.
        getPrefetcher().prefetchBody(getMailboxContext(), getData().getString(EXTRA_MESSAGE_ID));
    }
}
