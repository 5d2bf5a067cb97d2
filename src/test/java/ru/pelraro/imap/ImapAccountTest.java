package ru.pelraro.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Letters;
import ru.pelraro.LoginScreen;
import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.auth.MailRuLoginActivity;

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
        LoginScreen.configure("jsonname", providers.toString());
    }

    @Test
    public void signsInWithThePasswordOfTheProvider() throws Exception {
        LoginActivity activity = LoginScreen.open(MailRuLoginActivity.class, null);
        LoginScreen.signIn(activity, LOGIN, "wrong-pass");
        TextView error = activity.findViewById(R.id.error_login);
        MainLooper.waitFor(30_000, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, accounts.getAccountsByType(MailboxProfile.ACCOUNT_TYPE).length);

        LoginScreen.signIn(activity, LOGIN, "carol-pass");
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
        List<MailMessage> inbox = Letters.load(dataManager, 0);
        assertEquals("Train times", inbox.get(0).getSubject());
        MailMessageContent content = Letters.content(dataManager, inbox.get(0));
        assertTrue(content.getBodyPlain(), content.getBodyPlain().contains("The train leaves at six."));
    }

    @Test
    public void sendsALetter() throws Exception {
        MailFolder dansInbox = provider.getManagers().getImapHostManager().getInbox(provider.setUser("dan@example.org", "dan-pass"));
        signIn();
        Letters.send(app, dataManager, LOGIN, "dan@example.org", "Tickets", "I have the tickets.");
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
        LoginActivity activity = LoginScreen.open(MailRuLoginActivity.class, null);
        LoginScreen.signIn(activity, LOGIN, "carol-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);
        dataManager = CommonDataManager.getInstance(app);
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> LOGIN.equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    private static JSONObject endpoint(int port) throws Exception {
        return new JSONObject().put("hostname", "127.0.0.1").put("port", port);
    }
}
