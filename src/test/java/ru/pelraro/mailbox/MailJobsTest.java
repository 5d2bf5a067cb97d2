package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MainLooper;
import ru.pelraro.MailApplication;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The mail jobs of a logged-in account through the data manager, as the mail screens call it,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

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
    }

    @Test
    public void listsTheFolders() throws Exception {
        AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
        MainLooper.waitFor(30_000, () -> !dataManager.getFolders(holder).isEmpty());
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : dataManager.getFolders(holder)) {
            names.add(folder.getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Work", "Private")) && names.size() >= 7);
    }

    @Test
    public void listsTheInboxLetters() throws Exception {
        List<MailMessage> inbox = loadInbox();
        assertEquals(Arrays.asList("Lunch on Friday?", "Quarterly report"), subjects(inbox));
    }

    @Test
    public void readsALettersBody() throws Exception {
        MailMessage letter = loadInbox().get(0);
        final MailMessageContent[] content = new MailMessageContent[1];
        dataManager.loadMessageContent(new AccessCallBackHolder(null, null), HeaderInfoFactory.fromMessage(letter),
                RequestInitiator.MANUAL, callback -> callback.call(new MailContentApi.ContentBannersCallback() {
                    public void onContentLoaded(MailMessageContent loaded, BannersContent top, BannersContent bottom) {
                        content[0] = loaded;
                    }

                    public void onLoadError(boolean retry) {
                        fail("the letter did not load");
                    }
                }), SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP);
        MainLooper.waitFor(30_000, () -> content[0] != null);
        assertTrue(content[0].getBodyPlain(), content[0].getBodyPlain().contains("shall we have lunch on Friday at noon?"));
    }

    @Test
    public void sendsALetterToBob() throws Exception {
        SendMessagePersistParamsImpl letter = SendMessagePersistParamsImpl.createInstance();
        letter.setTo("bob@example.com");
        letter.setSubject("Minutes of today");
        letter.setMessageBodyPlain("The minutes are below.");
        letter.setMessageBodyHtml("<p>The minutes are below.</p>");
        letter.setLogin("alice@example.com");
        letter.setSendMessageType(SendMessageType.NEW_MAIL);
        letter.setSendMessageReason(SendMessageReason.NEW_MAIL);
        letter.setHtmlBodyFactory(HtmlBodyFactory.NEW_MAIL_FRAGMENT.name());
        letter.setTransactionCategory(MailItemTransactionCategory.NO_CATEGORIES);
        dataManager.sendMessage(letter, callback -> callback.call(new MailContentApi.SendResultCallback() {
            public void onMessagePrepared(SendMessagePersistParamsImpl prepared) {
                SendMailService.start(app, prepared);
            }

            public void onAttachNotFound() {
                fail("the letter was not queued");
            }
        }));
        MainLooper.waitFor(30_000, () -> serverLetter("bob@example.com", "bob-pass", 0, "Minutes of today") != null);
        assertNotNull(serverLetter("alice@example.com", "alice-pass", 500000, "Minutes of today"));
    }

    /**
     * A letter of a folder as the stand-in server holds it, read with a session of its own; null when
     * the folder has none with this subject.
     */
    private JSONObject serverLetter(String login, String password, long folder, String subject) throws Exception {
        JSONArray letters = new JSONObject(serverLetters(login, password, folder)).getJSONObject("body").getJSONArray("messages");
        for (int i = 0; i < letters.length(); i++) {
            JSONObject letter = letters.getJSONObject(i).getJSONObject("base_message");
            if (subject.equals(letter.getString("subject"))) {
                return letter;
            }
        }
        return null;
    }

    private String serverLetters(String login, String password, long folder) throws Exception {
        String host = "http://" + PreferenceManager.getDefaultSharedPreferences(app).getString("ru.pelraro.preference_host_auth", null);
        HttpURLConnection auth = (HttpURLConnection) new URL(host + "/cgi-bin/auth").openConnection();
        auth.setDoOutput(true);
        auth.getOutputStream().write(("Login=" + login.split("@")[0] + "&Domain=" + login.split("@")[1]
                + "&Password=" + password).getBytes(StandardCharsets.UTF_8));
        String token = new JSONObject(read(auth)).getString("token");
        return read((HttpURLConnection) new URL(host + "/api/v1/messages/status?folder=" + folder + "&token=" + token).openConnection());
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * The inbox's letters as the letter list screen gets them: through the data manager's use case,
     * refreshed from the server.
     */
    private List<MailMessage> loadInbox() throws Exception {
        final List<MailMessage> letters = new ArrayList<>();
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
        // alice's inbox holds two letters; the list may show the first before the second
        MainLooper.waitFor(30_000, () -> letters.size() >= 2);
        observer.unsubscribe();
        return letters;
    }

    private static List<String> subjects(List<MailMessage> letters) {
        List<String> subjects = new ArrayList<>();
        for (MailMessage letter : letters) {
            subjects.add(letter.getSubject());
        }
        return subjects;
    }
}
