/*
 * Handles a folder-change event by passing the account's mailbox context, built from the sync
 * extras, to prefetchWithMode.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * Another folder was opened: that folder is prefetched.
 */
public class FolderChangedEventHandler extends PrefetchEventHandler {

    public FolderChangedEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        // The folder comes from the extra that putFolderId writes; when the sender wrote none,
        // folder 0 is used.
        getPrefetcher().prefetchWithMode(getMailboxContext());
    }
}
