/*
 * Drives the mail app's screens under Robolectric against a local test server to check how spam
 * and newsletters are handled. Each test signs in through logIn, which first waits for the server
 * configuration to load. The test then acts through the sidebar, the list's edit mode or the
 * reader, and polls the server's copy of the mailbox through untilServer and letter. The helpers
 * read, emptySpam, clearButton and dialogButton wait for each view to appear before touching it,
 * because lists, menus and dialogs arrive asynchronously. INBOX, SPAM and TRASH are the folder ids
 * that letter passes to the server lookup.
 */
package ru.pelraro.mailbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.dialogView;
import static ru.pelraro.Screens.pickInSidebar;
import static ru.pelraro.Screens.sidebarRow;
import static ru.pelraro.Screens.untilServer;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import com.my.mail.R;

import ru.pelraro.RequestedSyncs;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;

/**
 * Spam and newsletters as a new user meets them after the login screen, against the stand-in server: emptying Spam
 * from the sidebar, also after a not spam, not spam from the reader and from edit mode, spam of a sender outside and
 * of one in the address book, spam of a newsletter together with the sender's other letters, and unsubscribing from a
 * newsletter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SpamAndNewslettersTest {

    /**
     * Folder ids in the form the server lookup in letter takes them; the tests use them to check
     * which folder a letter ended up in.
     */
    private static final long INBOX = 0;
    private static final long SPAM = 950;
    private static final long TRASH = 500002;

    /**
     * JUnit builds a new test object for each test method, so every test gets its own server
     * instance, started with these named services; the contacts test reads its request log.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    @Before
    public void pointTheAppAtTheServer() {
        // Runs before any screen starts, so the app's first requests already go to this server; a
        // test that changes the host preferences later overrides this only from that point on.
        server.pointAppAt(RuntimeEnvironment.getApplication());
        // The configuration's menu promo pulses over the first letter read: its frames come as time goes on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The Spam row's clear button in the sidebar, confirmed, empties the folder on the server; the row offers it
     * no more.
     */
    @Test
    public void theSidebarEmptiesSpam() throws Exception {
        SlideStackActivity mailList = logIn();
        emptySpam(mailList);

        // The server check comes first, then the sidebar must also stop showing the clear button;
        // a letter lookup returning null means the letter is no longer in that folder.
        untilServer(() -> letter(SPAM, "Claim your prize") == null && letter(SPAM, "Book club on Sunday") == null);
        Screens.waitFor(() -> clearButton(mailList) == null);
    }

    /**
     * Without the server (the device offline) the screen says so, and Spam keeps its letters.
     */
    @Test
    public void emptyingSpamOfflineShowsTheError() throws Exception {
        SlideStackActivity mailList = logIn();
        // The hosts change only after logIn, so sign-in and the first list load still reach the
        // server and only the empty request fails; commit writes synchronously, so the change is
        // stored before emptySpam sends anything.
        PreferenceManager.getDefaultSharedPreferences(mailList).edit()
                .putString("ru.pelraro.preference_host_mail_api", "127.0.0.1:1")
                .putString("ru.pelraro.preference_host_new_mail_api", "127.0.0.1:1").commit();
        emptySpam(mailList);

        // Polls until the connection error string appears anywhere in the window.
        Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(),
                mailList.getString(R.string.offline_search_connection_error)));
        // The letter is still in Spam on the server, so the failed request changed nothing there.
        assertNotNull(letter(SPAM, "Claim your prize"));
    }

    /**
     * Not spam from edit mode in Spam: the letter goes back to the inbox on the server.
     */
    @Test
    public void notSpamFromEditMode() throws Exception {
        SlideStackActivity mailList = logIn();
        pickInSidebar(mailList, "Spam");
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> Screens.findText(list, "Book club on Sunday"));
        // The long click enters edit mode with this row selected; the toolbar's unspam action then
        // applies to that selection.
        MailListScreenTest.row(list, "Book club on Sunday").performLongClick();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_unspam);
        untilServer(() -> letter(INBOX, "Book club on Sunday") != null);
    }

    /**
     * Not spam from the reader's menu of a letter in Spam: the letter goes back to the inbox on the server. Spam,
     * opened again from the sidebar and emptied, is emptied on the server, and its row offers it no more.
     */
    @Test
    public void notSpamFromTheReaderThenSpamEmptied() throws Exception {
        SlideStackActivity mailList = logIn();
        pickInSidebar(mailList, "Spam");
        // A letter opened from Spam gets a reader menu with the unspam action.
        ReadActivity reader = read(mailList, "Claim your prize");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_unspam);
        untilServer(() -> letter(INBOX, "Claim your prize") != null);
        // Closing the reader returns to the mail list, whose sidebar the next steps use.
        reader.finish();

        // Spam is picked again so the list shows it; only the other letter is checked afterwards,
        // because the first one has already left Spam.
        pickInSidebar(mailList, "Spam");
        emptySpam(mailList);
        untilServer(() -> letter(SPAM, "Book club on Sunday") == null);
        Screens.waitFor(() -> clearButton(mailList) == null);
    }

    /**
     * Spam of a letter whose sender is not in the address book goes to Spam on the server at once; of a letter whose
     * sender is in it, the app names the sender and asks; confirmed, the letter goes to Spam on the server.
     */
    @Test
    public void spamOfASenderInTheAddressBookIsConfirmedFirst() throws Exception {
        // Signs in a different account from logIn's and does not wait for the configuration.
        Screens.logIn("alice@example.com", "alice-pass");
        // The app opened again turns on the account's contacts sync, which brings the address book from the server.
        Screens.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        SlideStackActivity mailList = Screens.next(SlideStackActivity.class);
        // Each poll runs the sync requests that are pending, until the server log shows the
        // contacts request answered with 200. This puts the address book on the device before any
        // letter is marked as spam.
        Screens.waitFor(() -> RequestedSyncs.runPending(mailList) >= 0 && server.log().contains("ab/contacts -> 200"));
        // Bob writes to alice but is none of her contacts: his letter goes to Spam unasked.
        ReadActivity bobs = read(mailList, "Lunch on Friday?");
        shadowOf(bobs).clickMenuItem(R.id.toolbar_mailview_action_spam);
        // No dialog is waited for here, so the letter reaching Spam on the server shows it was
        // moved without a question.
        untilServer(() -> SignedIn.serverLetter("alice@example.com", SPAM, "Lunch on Friday?") != null);
        bobs.finish();

        ReadActivity reader = read(mailList, "Quarterly report");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_spam);

        // The expected question is built from the app's own formatted string resource with the
        // sender's address, so the check follows the app's wording.
        String question = reader.getString(R.string.email_in_addressbook, "carol@example.net");
        Screens.waitFor(() -> Screens.findText(dialogView(reader, "MarkSpamComplete"), question));
        // button1 is the dialog's positive button.
        dialogButton(reader, "MarkSpamComplete", android.R.id.button1).performClick();
        untilServer(() -> SignedIn.serverLetter("alice@example.com", SPAM, "Quarterly report") != null);
    }

    /**
     * Spam of a newsletter "for this sender too" (the configuration offers it), which counts the sender's letters
     * (messages/count): on the server the letter leaves the inbox, and so does the sender's other letter, for the
     * trash (messages/move/all).
     */
    @Test
    public void spamOfANewsletterTakesTheSendersOtherLettersToo() throws Exception {
        SlideStackActivity mailList = logIn();
        ReadActivity reader = read(mailList, "Deals of the week");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_spam);

        // The offer for the sender's other letters, with their count from the server, checked.
        Screens.waitFor(() -> Screens.findText(dialogView(reader, "MarkSpamComplete"), "Delete 2 messages from one sender?"));
        // The remove option has to be taken before the confirm button, so that the sender's other
        // letter is moved as well.
        dialogButton(reader, "MarkSpamComplete", R.id.remove_layout).performClick();
        dialogButton(reader, "MarkSpamComplete", R.id.btn_confirm).performClick();
        // Both effects are checked together: the opened letter has gone from the inbox and the
        // sender's older letter is in the trash.
        untilServer(() -> letter(INBOX, "Deals of the week") == null && letter(TRASH, "Deals of last week") != null);
    }

    /**
     * The reader's menu offers to unsubscribe from a newsletter; the server unsubscribes, taking the letter to the
     * trash.
     */
    @Test
    public void unsubscribesFromANewsletter() throws Exception {
        SlideStackActivity mailList = logIn();
        ReadActivity reader = read(mailList, "Garden news");
        // Before the reader builds its options menu, getOptionsMenu can return null, and the
        // unsubscribe item can exist while hidden, so both conditions are polled.
        Screens.waitFor(() -> {
            Menu menu = shadowOf(reader).getOptionsMenu();
            MenuItem unsubscribe = menu == null ? null : menu.findItem(R.id.toolbar_mailview_action_unsubscribe);
            return unsubscribe != null && unsubscribe.isVisible();
        });
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_unsubscribe);
        // The unsubscribe dialog needs confirming before the server is asked.
        dialogButton(reader, "UnsubscribeCompleteDialog", R.id.btn_confirm).performClick();

        untilServer(() -> letter(TRASH, "Garden news") != null);
    }

    /**
     * Petra logged in on the login screen, with the configuration that the app's start loads from the server.
     */
    private SlideStackActivity logIn() throws Exception {
        // startCheck begins loading the configuration; the wait on isRemoveAfterSpamEnabled holds
        // the test until that option is on, because the newsletter test relies on the offer it
        // enables.
        InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
        Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                .isRemoveAfterSpamEnabled());
        SlideStackActivity mailList = Screens.logIn("petra@example.com", "petra-pass");
        // This subject is used as a marker that the inbox list has loaded.
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Garden news"));
        return mailList;
    }

    /**
     * Taps the letter in the mail list and waits for the reading screen to show it.
     */
    private static ReadActivity read(SlideStackActivity mailList, String subject) throws Exception {
        // Taps the list row whose text matches the subject; next returns the reader that the tap
        // started.
        Screens.tap(mailList.findViewById(R.id.recycler_view), subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        // The fragment, then its view, then the subject text are checked in that order, because
        // each one appears only after the one before it.
        Screens.waitFor(() -> reader.getMailViewFragment() != null && reader.getMailViewFragment().getView() != null
                && Screens.findText(reader.getMailViewFragment().getView(), subject) != null);
        return reader;
    }

    /**
     * The Spam row's clear button in the sidebar, tapped and confirmed.
     */
    private static void emptySpam(SlideStackActivity mailList) throws Exception {
        // waitFor returns the first non-null value, so the click happens only once the button is
        // visible.
        Screens.waitFor(() -> clearButton(mailList)).performClick();
        // Running the main looper shows the confirm dialog before dialogButton looks for its
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        dialogButton(mailList, "CleanConfirmDialog", android.R.id.button1).performClick();
    }

    /**
     * The Spam row's clear button in the sidebar, null while it shows none.
     */
    private static View clearButton(SlideStackActivity mailList) throws Exception {
        // The clear button is the Spam row's menu_button; it stays in the row but is hidden while
        // there is nothing to clear.
        View button = sidebarRow(mailList, "Spam").findViewById(R.id.menu_button);
        return button.getVisibility() == View.VISIBLE ? button : null;
    }

    /**
     * The view of this id in the dialog of this tag, once it shows.
     */
    private static View dialogButton(FragmentActivity activity, String tag, int id) throws Exception {
        // isShown requires the view and all its ancestors to be visible, so a button in a dialog
        // that is still hidden is not clicked.
        return Screens.waitFor(() -> {
            View view = dialogView(activity, tag).findViewById(id);
            return view != null && view.isShown() ? view : null;
        });
    }

    /**
     * Returns the letter with this subject in this folder of the first test account's server
     * mailbox, or null when it is absent.
     */
    private static JSONObject letter(long folder, String subject) throws Exception {
        return SignedIn.serverLetter("petra@example.com", folder, subject);
    }
}
