/*
 * Handles snippet prefetch events. putMessageIds joins the ids into one string extra, and handle
 * splits that string back into a list and passes it, with the mailbox context, to
 * prefetchSnippets.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * Letters came into view: their snippets are prefetched.
 */
public class SnippetsPrefetchEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_MESSAGE_IDS = "EXTRA_MESSAGE_IDS";

    /**
     * Ids must not contain a comma: an id written as a,b comes back as two ids. An empty list is
     * stored as an empty string.
     */
    public static void putMessageIds(Bundle data, List<String> messageIds) {
        // Sync extras take plain values only, so the ids travel as one comma-separated string.
        data.putString(EXTRA_MESSAGE_IDS, TextUtils.join(",", messageIds));
    }

    public SnippetsPrefetchEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        String joined = getData().getString(EXTRA_MESSAGE_IDS);
        // A missing or empty extra gives null here. String.split drops trailing empty parts, so
        // a,b,, becomes [a, b]. The copy makes the list resizable, which the Arrays.asList view is
        // not.
        List<String> ids = TextUtils.isEmpty(joined) ? null : new ArrayList<>(Arrays.asList(joined.split(",")));
        // prefetchSnippets never gets null; no ids arrive as an empty list.
        getPrefetcher().prefetchSnippets(getMailboxContext(), ids != null ? ids : new ArrayList<String>());
    }
}
