/*
 * Runs the prefetcher without a real sync manager. A shadow of ContentResolver records every sync
 * request the app makes for the mailbox content authority. performPrefetchSync picks the request
 * carrying a given extra key and passes its extras straight to a PrefetcherSyncAdapter. The
 * network type is set on the shadow ConnectivityManager before the inbox loads. Results are read
 * from the stored message contents and from the fake server's request log. The recorded requests
 * live in a static list, so the list is cleared before each login.
 */
package ru.pelraro.logic.prefetch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.sync.PrefetcherSyncAdapter;
import ru.pelraro.utils.Locator;

/**
 * The prefetch of letters' bodies and attachments: once the inbox has loaded or a letter was read,
 * the prefetcher (woken through the mailbox content's sync) brings them in without the letters
 * being opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrefetchTest.SyncRequests.class)
public class PrefetchTest extends SignedIn {

    /**
     * Must match the account the app requests syncs for, because SyncRequests drops requests for
     * any other account.
     */
    private static final Account ALICE = new Account("alice@example.com", "com.my.mail");

    @Before
    @Override
    public void logIn() throws Exception {
        // The list is static and outlives each test. Clearing it before super.logIn keeps out
        // requests from earlier tests, while requests made during this login are still recorded.
        SyncRequests.requests.clear();
        super.logIn();
    }

    @Test
    public void bringsTheInboxBodiesAndAttachmentsAfterTheInboxLoadsOnWifi() throws Exception {
        connectTo(ConnectivityManager.TYPE_WIFI);
        loadInbox();
        performPrefetchSync("EXTRA_FOLDER_ID");
        // The wait needs both bodies stored and the prefetcher idle, so any attachment download
        // has finished before the server log is checked.
        MainLooper.waitFor(30_000, () -> bodies().size() >= 2 && prefetcher().isIdle());
        // On failure the message lists every stored body.
        assertTrue(bodies().toString(), bodies().stream().anyMatch(body -> body.contains("shall we have lunch on Friday at noon?")));
        // A request containing attaches/get in the server log shows that an attachment was
        // downloaded.
        assertTrue(server.log(), server.log().contains("attaches/get"));
    }

    /**
     * Attachments are prefetched on wifi only unless the settings say otherwise: on mobile data
     * the prefetch ends with the bodies.
     */
    @Test
    public void leavesTheAttachmentsOnMobileData() throws Exception {
        connectTo(ConnectivityManager.TYPE_MOBILE);
        loadInbox();
        performPrefetchSync("EXTRA_FOLDER_ID");
        MainLooper.waitFor(30_000, () -> bodies().size() >= 2 && prefetcher().isIdle());
        // The same wait as on wifi applies here. The missing attachment request is therefore
        // checked only after the prefetcher has gone idle, not before it could have started.
        assertFalse(server.log(), server.log().contains("attaches/get"));
    }

    /**
     * A letter shown in the reading screen: what goes with it (its attachments) is prefetched.
     */
    @Test
    public void bringsTheAttachmentsOfALetterReadOnWifi() throws Exception {
        connectTo(ConnectivityManager.TYPE_WIFI);
        // get() throws if the inbox holds no letter with this subject.
        MailMessage letter = loadInbox().stream().filter(it -> it.getSubject().equals("Quarterly report"))
                .findFirst().get();
        // The letter's content is stored the way showing it in the reading screen stores it. The
        // test then waits for a request carrying EXTRA_MESSAGE_ID.
        dataManager.putMessageContent(Letters.content(dataManager, letter));
        performPrefetchSync("EXTRA_MESSAGE_ID");
        MainLooper.waitFor(30_000, () -> server.log().contains("attaches/get"));
    }

    /**
     * The inbox once both its letters are in (the list may first come with one of them).
     */
    private List<MailMessage> loadInbox() throws Exception {
        // Folder 0 is the inbox here, and loading continues until the predicate sees at least two
        // letters.
        return Letters.load(dataManager, new AccessCallBackHolder(null, null), 0, letters -> letters.size() >= 2);
    }

    private void connectTo(int type) {
        // Sets an active, connected network of the given type, which is the wifi or mobile
        // condition the tests depend on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Prefetcher prefetcher() {
        // Prefetchers are per account and are looked up through PrefetcherManager.
        return Locator.from(app).locate(PrefetcherManager.class).getPrefetcher(ALICE);
    }

    /**
     * Runs the mailbox content sync that the inbox load asked for, as the system's sync manager
     * would: through the prefetcher's sync adapter.
     */
    private void performPrefetchSync(String event) throws Exception {
        // The request may arrive after the load has returned, so the recorded list is polled until
        // it holds one with this key.
        MainLooper.waitFor(30_000, () -> SyncRequests.find(event) != null);
        // The second find returns the same bundle as the one the wait saw, because the list only
        // grows and find returns the first match. The authority must be the one SyncRequests
        // records.
        new PrefetcherSyncAdapter(app, true).onPerformSync(ALICE, SyncRequests.find(event), "com.my.mailbox.content",
                null, new SyncResult());
    }

    /**
     * Keeps every sync request of the mailbox content (Robolectric keeps only the last one).
     */
    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {

        /**
         * A copy-on-write list lets app threads add requests while the test thread iterates the
         * list in find.
         */
        static final List<Bundle> requests = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            // Only requests for the mailbox content authority and the test account are kept. Every
            // other request is ignored.
            if ("com.my.mailbox.content".equals(authority) && ALICE.equals(account)) {
                requests.add(extras);
            }
        }

        static Bundle find(String key) {
            // Returns the oldest request holding the key, so if the event is requested again the
            // first request wins.
            for (Bundle extras : requests) {
                if (extras.containsKey(key)) {
                    return extras;
                }
            }
            return null;
        }
    }

    private List<String> bodies() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Collects the plain body of every stored content row. The size counts stored contents,
        // not distinct letters.
        for (MailMessageContent content : MailContentProvider.getMailsContentDao(app).queryForAll()) {
            bodies.add(content.getBodyPlain());
        }
        return bodies;
    }
}
