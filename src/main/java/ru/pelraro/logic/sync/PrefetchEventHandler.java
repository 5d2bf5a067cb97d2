/*
 * Base of the prefetch event handlers. It keeps the account, the prefetcher and the sync extras,
 * and builds the mailbox context that each subclass passes to one Prefetcher method in handle. The
 * folder travels in the extras under a key that putFolderId writes and getMailboxContext reads.
 * Subclasses add their own keys and static put helpers in the same way.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * One prefetch event of an account, read back from the sync extras it travelled in, and handed
 * to the account's prefetcher.
 */
public abstract class PrefetchEventHandler {

    private static final String EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID";

    private final Account account;
    private final Prefetcher prefetcher;
    private final Bundle data;

    protected PrefetchEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        this.account = account;
        this.prefetcher = prefetcher;
        this.data = data;
    }

    /**
     * This is the sender-side half of getMailboxContext: the value written here is the one read
     * back there.
     */
    public static void putFolderId(Bundle data, long folderId) {
        data.putLong(EXTRA_FOLDER_ID, folderId);
    }

    public abstract void handle();

    protected Prefetcher getPrefetcher() {
        return prefetcher;
    }

    protected Bundle getData() {
        return data;
    }

    protected Account getAccount() {
        return account;
    }

    /**
     * The account's mailbox, on the folder the event names, the inbox (0) when it names none.
     */
    protected MailboxContext getMailboxContext() {
        // The profile is looked up by the account name on every call, so each call yields a new
        // context. The profile is not checked for null here.
        MailboxProfile profile = prefetcher.getDataManager().getProfile(account.name);
        BaseMailboxContext context = new BaseMailboxContext(profile);
        // When the key is absent the folder is 0. For example, extras with no folder id give
        // folder 0, while putFolderId(data, 5) gives folder 5.
        context.setMailboxId(data.getLong(EXTRA_FOLDER_ID, 0L));
        return context;
    }
}
