package ru.pelraro.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.my.mail.R;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ContextConfigLoader;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.Locator;

/**
 * An account of another provider over IMAP and SMTP: GreenMail plays the provider's servers, which the
 * app finds in the providers of its stored configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapAccountTest {

    private static final String LOGIN = "carol@example.net";

    @Rule
    public GreenMailRule provider = new GreenMailRule(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));

    private MailApplication app;
    private AccountManager accounts;
    private CommonDataManager dataManager;
    private MailFolder sent;

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(app);
        // On a device the manifest's authenticator service registers the account type; Robolectric reads no services.
        shadowOf(accounts).addAuthenticator(MailboxProfile.ACCOUNT_TYPE);
        GreenMailUser carol = provider.setUser(LOGIN, LOGIN, "carol-pass");
        sent = provider.getManagers().getImapHostManager().createMailbox(carol, "Sent");
        // the provider settings the app keeps in its configuration, as stored from the server, read at the next start
        JSONObject servers = new JSONObject()
                .put("imap", new JSONArray().put(endpoint(provider.getImap().getPort())))
                .put("smtp", new JSONArray().put(endpoint(provider.getSmtp().getPort())));
        JSONObject providers = new JSONObject().put("other", new JSONObject()
                .put("domain-match", new JSONArray().put("example\\.net")).put("servers", servers)
                .put("mailboxes", new JSONObject().put("sentmail", "Sent")));
        String path = AppFileStore.getInstance(app).getFilePath(ConfigurationType.RB.getFileName());
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new JSONObject().put("config", new JSONObject().put("jsonname", providers.toString()))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        Locator.from(app).register(ConfigurationProvider.class, new ConfigurationRepository(app, new ContextConfigLoader(app)));
    }

    @Test
    public void signsInWithThePasswordOfTheProvider() throws Exception {
        LoginActivity activity = open();
        signIn(activity, "wrong-pass");
        TextView error = activity.findViewById(R.id.error_login);
        MainLooper.waitFor(30_000, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, accounts.getAccountsByType(MailboxProfile.ACCOUNT_TYPE).length);

        signIn(activity, "carol-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);
        Account carol = new Account(LOGIN, MailboxProfile.ACCOUNT_TYPE);
        assertEquals("carol-pass", accounts.getPassword(carol));
        assertEquals("IMAP", accounts.getUserData(carol, "transport_type"));
    }

    @Test
    public void listsTheFoldersAndTheInboxAndReadsALetter() throws Exception {
        GreenMailUtil.sendTextEmail(LOGIN, "dan@example.org", "Train times", "The train leaves at six.",
                provider.getSmtp().getServerSetup());
        signIn();
        // the provider's folders; the one its settings name as the sent mailbox is the app's sent folder
        AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
        MainLooper.waitFor(30_000, () -> dataManager.getFolders(holder).size() >= 2);
        List<String> folders = new ArrayList<>();
        for (MailBoxFolder folder : dataManager.getFolders(holder)) {
            folders.add(folder.getName() + "/" + folder.getId());
        }
        assertEquals(Arrays.asList("INBOX/0", "Sent/500000"), folders);
        List<MailMessage> inbox = loadInbox();
        assertEquals("Train times", inbox.get(0).getSubject());
        final MailMessageContent[] content = new MailMessageContent[1];
        dataManager.loadMessageContent(new AccessCallBackHolder(null, null), HeaderInfoFactory.fromMessage(inbox.get(0)),
                RequestInitiator.MANUAL, callback -> callback.call(new MailContentApi.ContentBannersCallback() {
                    public void onContentLoaded(MailMessageContent loaded, BannersContent top, BannersContent bottom) {
                        content[0] = loaded;
                    }

                    public void onLoadError(boolean retry) {
                        fail("the letter did not load");
                    }
                }), SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP);
        MainLooper.waitFor(30_000, () -> content[0] != null);
        assertTrue(content[0].getBodyPlain(), content[0].getBodyPlain().contains("The train leaves at six."));
    }

    @Test
    public void sendsALetter() throws Exception {
        MailFolder dansInbox = provider.getManagers().getImapHostManager().getInbox(provider.setUser("dan@example.org", "dan-pass"));
        signIn();
        SendMessagePersistParamsImpl letter = SendMessagePersistParamsImpl.createInstance();
        letter.setTo("dan@example.org");
        letter.setSubject("Tickets");
        letter.setMessageBodyPlain("I have the tickets.");
        letter.setMessageBodyHtml("<p>I have the tickets.</p>");
        letter.setLogin(LOGIN);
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
        MainLooper.waitFor(30_000, () -> dansInbox.getMessageCount() > 0);
        assertEquals("Tickets", dansInbox.getMessages().get(0).getMimeMessage().getSubject());
        // a copy stays in the provider's sent mailbox
        MainLooper.waitFor(30_000, () -> sent.getMessageCount() > 0);
        assertEquals("Tickets", sent.getMessages().get(0).getMimeMessage().getSubject());
    }

    /**
     * Signs in through the login screen and waits for the data manager to take up the account.
     */
    private void signIn() throws Exception {
        LoginActivity activity = open();
        signIn(activity, "carol-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);
        dataManager = CommonDataManager.getInstance(app);
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> LOGIN.equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    private LoginActivity open() {
        Intent intent = new Authenticator(app).addAccount(null, MailboxProfile.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void signIn(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(LOGIN);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * The inbox's letters as the letter list screen gets them, refreshed from the provider.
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
        MainLooper.waitFor(30_000, () -> !letters.isEmpty());
        observer.unsubscribe();
        return letters;
    }

    private static JSONObject endpoint(int port) throws Exception {
        return new JSONObject().put("hostname", "127.0.0.1").put("port", port);
    }
}
