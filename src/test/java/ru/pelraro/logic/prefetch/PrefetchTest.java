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
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.sync.PrefetcherSyncAdapter;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

/**
 * The prefetch of letters' bodies and attachments: once the inbox has loaded or a letter was read,
 * the prefetcher (woken through the mailbox content's sync) brings them in without the letters
 * being opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrefetchTest.SyncRequests.class)
public class PrefetchTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    private static final Account ALICE = new Account("alice@example.com", "com.my.mail");

    private MailApplication app;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        SyncRequests.requests.clear();
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        DefaultAuthRequest request = new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app),
                "alice@example.com", "alice-pass");
        CommandStatus<?> status = (CommandStatus<?>) request.execute(RequestArbiter.getInstance(app)).get(30, TimeUnit.SECONDS);
        LoginActivity.addAuthorizedAccount(app, "alice@example.com", Authenticator.Type.DEFAULT,
                (AuthorizeResult) status.getData());
        dataManager = CommonDataManager.getInstance(app);
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> "alice@example.com".equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    @Test
    public void bringsTheInboxBodiesAndAttachmentsAfterTheInboxLoadsOnWifi() throws Exception {
        connectTo(ConnectivityManager.TYPE_WIFI);
        loadInbox();
        performPrefetchSync("EXTRA_FOLDER_ID");
        MainLooper.waitFor(30_000, () -> bodies().size() >= 2 && prefetcher().isIdle());
        assertTrue(bodies().toString(), bodies().stream().anyMatch(body -> body.contains("shall we have lunch on Friday at noon?")));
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
        assertFalse(server.log(), server.log().contains("attaches/get"));
    }

    /**
     * A letter shown in the reading screen: what goes with it (its attachments) is prefetched.
     */
    @Test
    public void bringsTheAttachmentsOfALetterReadOnWifi() throws Exception {
        connectTo(ConnectivityManager.TYPE_WIFI);
        MailMessage letter = loadInbox().stream().filter(it -> it.getSubject().equals("Quarterly report")).findFirst().get();
        final MailMessageContent[] content = new MailMessageContent[1];
        dataManager.loadMessageContent(new AccessCallBackHolder(null, null), HeaderInfoFactory.fromMessage(letter),
                RequestInitiator.MANUAL, callback -> callback.call(new MailContentApi.ContentBannersCallback() {
                    public void onContentLoaded(MailMessageContent loaded, BannersContent top, BannersContent bottom) {
                        content[0] = loaded;
                    }

                    public void onLoadError(boolean retry) {
                    }
                }), SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP);
        MainLooper.waitFor(30_000, () -> content[0] != null);
        dataManager.putMessageContent(content[0]);
        performPrefetchSync("EXTRA_MESSAGE_ID");
        MainLooper.waitFor(30_000, () -> server.log().contains("attaches/get"));
    }

    private void connectTo(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Prefetcher prefetcher() {
        return Locator.from(app).locate(PrefetcherManager.class).getPrefetcher(ALICE);
    }

    /**
     * Runs the mailbox content sync that the inbox load asked for, as the system's sync manager
     * would: through the prefetcher's sync adapter.
     */
    private void performPrefetchSync(String event) throws Exception {
        MainLooper.waitFor(30_000, () -> SyncRequests.find(event) != null);
        new PrefetcherSyncAdapter(app, true).onPerformSync(ALICE, SyncRequests.find(event), "com.my.mailbox.content",
                null, new SyncResult());
    }

    /**
     * Keeps every sync request of the mailbox content (Robolectric keeps only the last one).
     */
    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {

        private static final List<Bundle> requests = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            if ("com.my.mailbox.content".equals(authority) && ALICE.equals(account)) {
                requests.add(extras);
            }
        }

        static Bundle find(String key) {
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
        for (MailMessageContent content : MailContentProvider.getMailsContentDao(app).queryForAll()) {
            bodies.add(content.getBodyPlain());
        }
        return bodies;
    }

    /**
     * The inbox as the letter list screen loads it: through the data manager's use case, refreshed
     * from the server.
     */
    private List<MailMessage> loadInbox() throws Exception {
        final List<MailMessage> letters = new CopyOnWriteArrayList<>();
        LoaderObserver<Long, List<VisitableEntity<?>>> observer =
                dataManager.createMailItemsUseCase(new AccessCallBackHolder(null, null), 0L, false);
        observer.subscribe(callback -> callback.call(new LoaderObserver.LoaderListener<List<VisitableEntity<?>>>() {
            public void onData(List<VisitableEntity<?>> data) {
                letters.clear();
                for (VisitableEntity<?> item : data) {
                    letters.add((MailMessage) item);
                }
            }

            public void onResult(RefreshResult refreshResult) {
            }

            public void onRetry() {
            }

            public void onSuccess(long size) {
            }

            public void onExtras(TripleFlags extras) {
            }

            public void onHasMore(boolean hasMore) {
            }

            public void onLoading(boolean loading) {
            }
        }));
        observer.reload();
        MainLooper.waitFor(30_000, () -> !letters.isEmpty());
        observer.unsubscribe();
        return letters;
    }
}
