package ru.pelraro.logic.prefetch;

import android.accounts.Account;
import android.content.SyncResult;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.sync.PrefetcherSyncAdapter;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/**
 * The prefetch with threads on: after the inbox's threads load, and after a thread is opened, the
 * prefetcher (woken through the mailbox content's sync) brings the threads' letters' bodies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrefetchTest.SyncRequests.class)
public class ThreadPrefetchTest extends SignedIn {

    private static final Account ALICE = new Account("alice@example.com", "com.my.mail");
    private static final String LUNCH = "shall we have lunch on Friday at noon?";

    /**
     * Alice has threads on (the settings' switch of her account) as she logs in.
     */
    @Before
    @Override
    public void logIn() throws Exception {
        PrefetchTest.SyncRequests.requests.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile(ALICE.name)), true).commit();
        super.logIn();
    }

    /**
     * Once the inbox's threads have loaded, the prefetch in thread mode brings their letters' bodies.
     */
    @Test
    public void bringsTheBodiesOfTheInboxThreads() throws Exception {
        loadInboxThread("Lunch on Friday?");
        performPrefetchSync("EXTRA_FOLDER_ID");
        MainLooper.waitFor(30_000, () -> bodies().stream().anyMatch(body -> body.contains(LUNCH))
                && Locator.from(app).locate(PrefetcherManager.class).getPrefetcher(ALICE).isIdle());
    }

    /**
     * The thread's letters loaded as its screen loads them, their bodies are prefetched.
     */
    @Test
    public void bringsTheBodiesOfAThreadOpened() throws Exception {
        MailThreadRepresentation thread = loadInboxThread("Lunch on Friday?");
        List<MailMessage> letters = new ArrayList<>();
        LoaderObserver<String, ItemBatch<MailMessage>> observer = dataManager.createThreadMessageListUseCase(
                new AccessCallBackHolder(null, null), thread.getMailThread().getId(), false);
        observer.subscribe(callback -> callback.call(new Letters.Listener<ItemBatch<MailMessage>>() {
            public void onData(ItemBatch<MailMessage> data) {
                letters.addAll(data.getItems());
            }
        }));
        observer.reload();
        MainLooper.waitFor(30_000, () -> !letters.isEmpty());
        observer.unsubscribe();

        performPrefetchSync("EXTRA_THREAD_ID");
        MainLooper.waitFor(30_000, () -> bodies().stream().anyMatch(body -> body.contains(LUNCH)));
    }

    /**
     * The inbox's thread of this subject, as the list in thread mode shows it once the threads have loaded.
     */
    private MailThreadRepresentation loadInboxThread(String subject) throws Exception {
        return Letters.first(dataManager.getThreadRepresentations(new AccessCallBackHolder(null, null), 0L, true),
                item -> subject.equals(item.getSubject()));
    }

    /**
     * Runs the mailbox content sync of this event that the app asked for, as the system's sync manager would.
     */
    private void performPrefetchSync(String event) throws Exception {
        MainLooper.waitFor(30_000, () -> PrefetchTest.SyncRequests.find(event) != null);
        new PrefetcherSyncAdapter(app, true).onPerformSync(ALICE, PrefetchTest.SyncRequests.find(event),
                "com.my.mailbox.content", null, new SyncResult());
    }

    private List<String> bodies() throws Exception {
        List<String> bodies = new ArrayList<>();
        for (MailMessageContent content : MailContentProvider.getMailsContentDao(app).queryForAll()) {
            bodies.add(content.getBodyPlain());
        }
        return bodies;
    }
}
