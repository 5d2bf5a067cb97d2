package ru.pelraro.imap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.dialogView;
import static ru.pelraro.Screens.pickInSidebar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.my.mail.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.pelraro.Letters;
import ru.pelraro.LoginScreen;
import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.read.ReadScreenTest;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.util.AppFileStore;

/**
 * An account of another provider over IMAP and SMTP: GreenMail plays the provider's servers, which the
 * app finds in the providers of its stored configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapAccountTest {

    /**
     * Carol's address, used as both her GreenMail address and her login.
     */
    private static final String LOGIN = "carol@example.net";

    /**
     * Dynamic ports avoid clashes; the chosen ports are read back into the stored provider
     * settings.
     */
    @Rule
    public GreenMailRule provider = new GreenMailRule(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));

    /**
     * The app's own hosts (configuration, avatars) on this machine.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb", "avatar", "attach");

    private MailApplication app;
    private AccountManager accounts;
    /**
     * Set only by signIn, so tests that use it must sign in through that helper first.
     */
    private CommonDataManager dataManager;
    /**
     * The provider's sent mailbox, created before the app first connects so it appears as a
     * folder.
     */
    private MailFolder sent;

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        accounts = AccountManager.get(app);
        // On a device the manifest's authenticator service registers the account type; Robolectric reads no services.
        shadowOf(accounts).addAuthenticator(MailboxProfile.ACCOUNT_TYPE);
        // Carol's email and login are both her address; the password is the one the successful
        // sign-in uses.
        GreenMailUser carol = provider.setUser(LOGIN, LOGIN, "carol-pass");
        sent = provider.getManagers().getImapHostManager().createMailbox(carol, "Sent");
        // the provider settings the app keeps in its configuration, as stored from the server, read at the next start
        JSONObject servers = new JSONObject()
                .put("imap", new JSONArray().put(endpoint(provider.getImap().getPort())))
                .put("smtp", new JSONArray().put(endpoint(provider.getSmtp().getPort())));
        // The domain pattern escapes the dot, so it matches example.net literally; the mailboxes
        // map names the provider's sent, spam and trash folders.
        JSONObject providers = new JSONObject().put("other", new JSONObject()
                .put("domain-match", new JSONArray().put("example\\.net")).put("servers", servers)
                .put("mailboxes", new JSONObject().put("sentmail", "Sent").put("spam", "Spam").put("trash", "Trash")));
        // Stored as the text of the JSON, as the configuration keeps it.
        LoginScreen.configure("jsonname", providers.toString());
    }

    @Test
    public void signsInWithThePasswordOfTheProvider() throws Exception {
        LoginActivity activity = LoginScreen.open(MailRuLoginActivity.class, null);
        LoginScreen.signIn(activity, LOGIN, "wrong-pass");
        TextView error = activity.findViewById(R.id.error_login);
        // A wrong password is refused by the provider: the error shows and no account is added.
        MainLooper.waitFor(30_000, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, accounts.getAccountsByType(MailboxProfile.ACCOUNT_TYPE).length);

        LoginScreen.signIn(activity, LOGIN, "carol-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);
        Account carol = new Account(LOGIN, MailboxProfile.ACCOUNT_TYPE);
        // The account keeps the provider's password and is marked as using the IMAP transport.
        assertEquals("carol-pass", accounts.getPassword(carol));
        assertEquals("IMAP", accounts.getUserData(carol, "transport_type"));
    }

    @Test
    public void listsTheFoldersAndTheInboxAndReadsALetter() throws Exception {
        // Sent before signing in, so the letter is already in the inbox at the first sync.
        GreenMailUtil.sendTextEmail(LOGIN, "dan@example.org", "Train times", "The train leaves at six.",
                provider.getSmtp().getServerSetup());
        signIn();
        // the provider's folders; the one its settings name as the sent mailbox is the app's sent folder
        AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
        // Waits for at least two folders, the inbox and Sent, before listing them.
        MainLooper.waitFor(30_000, () -> dataManager.getFolders(holder).size() >= 2);
        List<String> folders = new ArrayList<>();
        for (MailBoxFolder folder : dataManager.getFolders(holder)) {
            folders.add(folder.getName() + "/" + folder.getId());
        }
        assertEquals(Arrays.asList("INBOX/0", "Sent/500000"), folders);
        // Folder id 0 is the inbox, as the folder list above shows.
        List<MailMessage> inbox = Letters.load(dataManager, 0);
        assertEquals("Train times", inbox.get(0).getSubject());
        MailMessageContent content = Letters.content(dataManager, inbox.get(0));
        // The body is passed as the message, so a failure shows what was read.
        assertTrue(content.getBodyPlain(), content.getBodyPlain().contains("The train leaves at six."));
    }

    @Test
    public void sendsALetter() throws Exception {
        // Setting up dan creates his user, so his inbox can be watched for the letter.
        MailFolder dansInbox = provider.getManagers().getImapHostManager().getInbox(provider.setUser("dan@example.org", "dan-pass"));
        signIn();
        Letters.send(app, dataManager, LOGIN, "dan@example.org", "Tickets", "I have the tickets.");
        // Delivery through the provider's SMTP is asynchronous, so the test waits for the inbox to
        // fill.
        MainLooper.waitFor(30_000, () -> dansInbox.getMessageCount() > 0);
        assertEquals("Tickets", dansInbox.getMessages().get(0).getMimeMessage().getSubject());
        // a copy stays in the provider's sent mailbox
        MainLooper.waitFor(30_000, () -> sent.getMessageCount() > 0);
        assertEquals("Tickets", sent.getMessages().get(0).getMimeMessage().getSubject());
    }

    /**
     * A letter's picture, whose type the provider names in capitals (IMAGE/PNG), opened from the gallery: the
     * system gets it to show with the type in small letters, as the viewers' filters name it.
     */
    @Test
    public void aPictureOfTheProviderOpensWithItsType() throws Exception {
        GreenMailUtil.sendAttachmentEmail(LOGIN, "dan@example.org", "Train times", "The train leaves at six.",
                DOT_PNG, "image/png", "dot.png", "the map", provider.getSmtp().getServerSetup());
        // The letter must have arrived before logging in, so the first sync finds it.
        provider.waitForIncomingEmail(1);
        AttachmentGalleryActivity gallery = pressThePicture(open(Screens.logIn(LOGIN, "carol-pass"), "Train times"));
        Screens.tap(dialogView(gallery, "image_actions"), gallery.getString(R.string.action_image_open));

        // The open action starts a chooser; the intent to show the picture is inside it as
        // EXTRA_INTENT.
        Intent chooser = Screens.waitFor(() -> shadowOf(app).getNextStartedActivity());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
    }

    /**
     * On the screens, an inbox of three letters of the provider, which did not come in in the order of their dates:
     * a letter's picture opened in the gallery and saved (downloaded from the provider), the letter moved to Work; a
     * search finds a letter only the provider holds; the next letter is deleted into the Trash and the last marked as
     * spam, the list going on as each leaves; Work shows the moved letter; the Trash is emptied with its clear button
     * in the sidebar. Each lands in the provider's mailboxes.
     */
    @Test
    public void theScreensActOnTheProvidersMailboxes() throws Exception {
        GreenMailUser carol = provider.setUser(LOGIN, LOGIN, "carol-pass");
        ImapHostManager mailboxes = provider.getManagers().getImapHostManager();
        MailFolder inbox = mailboxes.getInbox(carol);
        MailFolder work = mailboxes.createMailbox(carol, "Work");
        MailFolder travel = mailboxes.createMailbox(carol, "Travel");
        MailFolder spam = mailboxes.createMailbox(carol, "Spam");
        MailFolder trash = mailboxes.createMailbox(carol, "Trash");
        // The attachment letter arrives first through SMTP; the two written letters are appended
        // after it with earlier dates.
        GreenMailUtil.sendAttachmentEmail(LOGIN, "dan@example.org", "Train times", "The train leaves at six.",
                DOT_PNG, "image/png", "dot.png", "the map", provider.getSmtp().getServerSetup());
        provider.waitForIncomingEmail(1);
        // Minutes is dated two days back and Agenda one, but both arrive after Train times, so
        // arrival order and date order differ.
        appendWritten(inbox, "Minutes", 2);
        appendWritten(inbox, "Agenda", 1);
        SlideStackActivity mailList = Screens.logIn(LOGIN, "carol-pass");

        ReadActivity reader = open(mailList, "Train times");
        AttachmentGalleryActivity gallery = pressThePicture(reader);
        Screens.tap(dialogView(gallery, "image_actions"), gallery.getString(R.string.action_image_save));
        // The saved picture is expected under the name of its attachment in the app's download
        // directory.
        File saved = new File(AppFileStore.from(gallery).getDownloadDirectory(), "dot.png");
        Screens.waitFor(() -> saved.length() > 0);
        // The saved bytes must equal those sent, so the download from the provider is complete.
        assertArrayEquals(DOT_PNG, Files.readAllBytes(saved.toPath()));
        // The gallery is finished so the reading screen is on top for its menu.
        gallery.finish();

        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_move);
        Screens.tap(dialogView(reader, "FOLDER_SELECTION_DIALOG"), "Work");
        // Counts on both sides show a move, not a copy: Work gains one and the inbox keeps two.
        untilProvider(() -> work.getMessageCount() == 1 && inbox.getMessageCount() == 2);
        reader.finish();
        // The moved letter must also leave the mail list.
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Train times") == null);

        // Put straight into Travel, a folder the app has not listed, so only a search that reaches
        // the provider can find it.
        travel.appendMessage(GreenMailUtil.createTextEmail(LOGIN, "dan@example.org", "Ferry times", "The ferry leaves at nine.",
                provider.getSmtp().getServerSetup()), new Flags(), new Date());
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_search);
        SearchActivity search = Screens.next(SearchActivity.class);
        EditText field = search.findViewById(R.id.search_text);
        field.setText("ferry");
        // The keyboard's search action runs the search, as pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> Screens.findText(search.findViewById(R.id.fragment_container), "Ferry times"));
        search.finish();

        ReadActivity agenda = open(mailList, "Agenda");
        shadowOf(agenda).clickMenuItem(R.id.toolbar_mailview_action_delete);
        // Deleting moves the letter to the Trash: one there and one left in the inbox.
        untilProvider(() -> trash.getMessageCount() == 1 && inbox.getMessageCount() == 1);
        agenda.finish();

        ReadActivity minutes = open(mailList, "Minutes");
        shadowOf(minutes).clickMenuItem(R.id.toolbar_mailview_action_spam);
        // Marking as spam moves the last inbox letter into Spam, leaving the inbox empty.
        untilProvider(() -> spam.getMessageCount() == 1 && inbox.getMessageCount() == 0);
        minutes.finish();
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Minutes") == null);

        pickInSidebar(mailList, "Work");
        // Work lists the letter moved there earlier.
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Train times"));

        // The Trash opened, its row in the sidebar has the clear button.
        pickInSidebar(mailList, "Trash");
        // The Trash is opened first, because its clear button shows only on the open folder's row.
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Agenda"));
        ListView sidebar = openSidebar(mailList);
        // Looks for the Trash row with its button visible among the laid-out rows; failing that,
        // scrolls half a screen so the next poll sees other rows.
        View clear = Screens.waitFor(() -> {
            for (int i = 0; i < sidebar.getChildCount(); i++) {
                View button = sidebar.getChildAt(i).findViewById(R.id.menu_button);
                if (Screens.findText(sidebar.getChildAt(i), "Trash") != null && button.getVisibility() == View.VISIBLE) {
                    return button;
                }
            }
            sidebar.scrollListBy(sidebar.getHeight() / 2);
            return null;
        });
        clear.performClick();
        // The clear button asks for confirmation; its delete button empties the Trash.
        Screens.tap(dialogView(mailList, "CleanConfirmDialog"), mailList.getString(R.string.delete));
        // The provider's Trash must end up empty.
        untilProvider(() -> trash.getMessageCount() == 0);
    }

    /**
     * The letter tapped in the list, its body shown on the reading screen.
     */
    private static ReadActivity open(SlideStackActivity mailList, String subject) throws Exception {
        // Taps the row with the subject and takes the reading screen it starts.
        Screens.tap(mailList.findViewById(R.id.recycler_view), subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        // Waits until the body has loaded, so callers act on a fully open letter.
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());
        return reader;
    }

    /**
     * A letter written that many days ago put into the mailbox now, as it comes in.
     */
    /**
     * Opens the letter's picture in the gallery and long-presses it, which shows the picture's actions.
     */
    private AttachmentGalleryActivity pressThePicture(ReadActivity reader) throws Exception {
        // The device's storage has room, and the user allowed the app to write it before.
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000);
        // The permission is granted up front, so saving does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Taps the attachment in the mail view by the text "dot" to open the gallery.
        Screens.tap(reader.getMailViewFragment().getView(), "dot");
        AttachmentGalleryActivity gallery = Screens.next(AttachmentGalleryActivity.class);
        View picture = Screens.waitFor(() -> Screens.findText(gallery.findViewById(R.id.attach_pager), "dot.png"));
        // The text view is not long-clickable itself, so the loop climbs to the first ancestor
        // that is; that view shows the actions.
        while (!picture.isLongClickable()) {
            picture = (View) picture.getParent();
        }
        picture.performLongClick();
        return gallery;
    }

    /**
     * Builds a letter with the subject as its body's start and puts it into the mailbox directly,
     * with no SMTP.
     */
    private void appendWritten(MailFolder mailbox, String subject, int daysAgo) throws Exception {
        MimeMessage letter = GreenMailUtil.createTextEmail(LOGIN, "eve@example.org", subject, subject + " of the meeting.",
                provider.getSmtp().getServerSetup());
        // The L makes the product a long. For example, 2 days gives 2 × 24 × 3,600,000 =
        // 172,800,000 ms before now.
        letter.setSentDate(new Date(System.currentTimeMillis() - daysAgo * 24 * 3600_000L));
        // The mailbox's own date is now, so the letter counts as just arrived whatever its sent
        // date says.
        mailbox.appendMessage(letter, new Flags(), new Date());
    }

    private static ListView openSidebar(SlideStackActivity mailList) {
        // The drawer is the first child of the content view; opening it and idling lays out the
        // folder list.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) mailList.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        return mailList.findViewById(R.id.folder_list);
    }

    /**
     * Runs the main looper and the jobs the app scheduled (its syncs) until the provider's mailboxes fulfil the
     * condition.
     */
    private void untilProvider(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(() -> {
            // Each poll runs the scheduled jobs before checking, since the syncs carry the
            // screens' actions to the provider.
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }

    /**
     * Signs in through the login screen and waits for the data manager to take up the account.
     */
    private void signIn() throws Exception {
        LoginActivity activity = LoginScreen.open(MailRuLoginActivity.class, null);
        LoginScreen.signIn(activity, LOGIN, "carol-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);
        dataManager = CommonDataManager.getInstance(app);
        // Refreshing makes the data manager take up the new account; the wait then requires both
        // carol's login and initialisation.
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> LOGIN.equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    /**
     * The picture attachment's bytes, sent with the letters and compared byte for byte with the
     * saved file.
     */
    private static final byte[] DOT_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private static JSONObject endpoint(int port) throws Exception {
        // Each endpoint points at the loopback address and the port GreenMail chose for that
        // protocol.
        return new JSONObject().put("hostname", "127.0.0.1").put("port", port);
    }
}
