package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Changes of a logged-in account's letters made through the data manager, as the letter screens
 * make them, reaching the stand-in server through the app's offline sync job.
 */
@RunWith(RobolectricTestRunner.class)
public class MailChangesTest {

    private static final long INBOX = 0;
    private static final long WORK = 1;
    private static final long SPAM = 950;
    private static final long TRASH = 500002;

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    private MailApplication app;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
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
        // A move checks its target among the account's folders, so they are loaded first.
        MainLooper.waitFor(30_000, () -> dataManager.getFolders(new AccessCallBackHolder(null, null)).size() > 2);
    }

    @Test
    public void marksALetterReadAndFlagged() throws Exception {
        MailMessage letter = loadFolder(INBOX).get(0);
        edit(letter).mark(MarkOperation.UNREAD_UNSET);
        edit(letter).mark(MarkOperation.FLAG_SET);
        untilSynced(() -> {
            JSONObject flags = serverLetter(INBOX, letter.getSubject()).getJSONObject("flags");
            return !flags.getBoolean("unread") && flags.getBoolean("flagged");
        });
    }

    @Test
    public void movesALetterToAFolder() throws Exception {
        MailMessage letter = loadFolder(INBOX).get(0);
        edit(letter).moveToFolder(WORK);
        untilSynced(() -> serverLetter(WORK, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    /**
     * The letter list's delete: into the trash.
     */
    @Test
    public void deletesALetterIntoTheTrash() throws Exception {
        MailMessage letter = loadFolder(INBOX).get(0);
        edit(letter).moveToFolder(TRASH);
        untilSynced(() -> serverLetter(TRASH, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    @Test
    public void marksALetterAsSpam() throws Exception {
        MailMessage letter = loadFolder(INBOX).get(0);
        edit(letter).markSpam();
        untilSynced(() -> serverLetter(SPAM, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    /**
     * A move to a folder the app does not hold is refused on the device: the letter stays where it
     * is, so nothing is left for the sync to send.
     */
    @Test
    public void refusesAMoveToAnUnknownFolder() throws Exception {
        MailMessage letter = loadFolder(INBOX).get(0);
        boolean[] completed = {false};
        edit(letter).withHandler(callback -> callback.call(() -> completed[0] = true)).moveToFolder(777);
        MainLooper.waitFor(30_000, () -> completed[0]);
        assertEquals(INBOX, MailContentProvider.getMailsDao(app).queryBuilder().where().eq("_id", letter.getId())
                .queryForFirst().getFolderId());
    }

    /**
     * The letter's editor as the letter screens get it.
     */
    private ContentBuilder<?> edit(MailMessage letter) {
        return new EditorFactory.MailsEditorFactory(new String[] {letter.getId()}, new ArrayList<>()).edit(dataManager);
    }

    /**
     * Runs the main looper and the jobs the app scheduled until the server's state fulfils the
     * condition.
     */
    private void untilSynced(Callable<Boolean> condition) throws Exception {
        MainLooper.waitFor(30_000, () -> {
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }

    /**
     * A letter of alice's folder as the stand-in server holds it; null when it has none with this subject.
     */
    private JSONObject serverLetter(long folder, String subject) throws Exception {
        String host = "http://" + PreferenceManager.getDefaultSharedPreferences(app).getString("ru.pelraro.preference_host_auth", null);
        HttpURLConnection auth = (HttpURLConnection) new URL(host + "/cgi-bin/auth").openConnection();
        auth.setDoOutput(true);
        auth.getOutputStream().write("Login=alice&Domain=example.com&Password=alice-pass".getBytes(StandardCharsets.UTF_8));
        String token = new JSONObject(read(auth)).getString("token");
        JSONArray letters = new JSONObject(read((HttpURLConnection) new URL(host + "/api/v1/messages/status?folder=" + folder
                + "&token=" + token).openConnection())).getJSONObject("body").getJSONArray("messages");
        for (int i = 0; i < letters.length(); i++) {
            JSONObject letter = letters.getJSONObject(i).getJSONObject("base_message");
            if (subject.equals(letter.getString("subject"))) {
                return letter;
            }
        }
        return null;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * A folder's letters as the letter list screen gets them, refreshed from the server.
     */
    private List<MailMessage> loadFolder(long folder) throws Exception {
        final List<MailMessage> letters = new ArrayList<>();
        LoaderObserver<Long, List<VisitableEntity<?>>> observer =
                dataManager.createMailItemsUseCase(new AccessCallBackHolder(null, null), folder, false);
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
