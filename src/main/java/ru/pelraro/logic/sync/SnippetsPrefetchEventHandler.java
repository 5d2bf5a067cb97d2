package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.prefetch.Prefetcher;

/**
 * Letters came into view: their snippets are prefetched.
 */
public class SnippetsPrefetchEventHandler extends PrefetchEventHandler {

    private static final String EXTRA_MESSAGE_IDS = "EXTRA_MESSAGE_IDS";

    public static void putMessageIds(Bundle data, List<String> messageIds) {
        data.putStringArrayList(EXTRA_MESSAGE_IDS, new ArrayList<>(messageIds));
    }

    public SnippetsPrefetchEventHandler(Account account, Prefetcher prefetcher, Bundle data) {
        super(account, prefetcher, data);
    }

    @Override
    public void handle() {
        List<String> ids = getData().getStringArrayList(EXTRA_MESSAGE_IDS);
        getPrefetcher().prefetchSnippets(getMailboxContext(), ids != null ? ids : new ArrayList<String>());
    }
}
