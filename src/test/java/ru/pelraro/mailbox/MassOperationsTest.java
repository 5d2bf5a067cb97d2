/*
 * Runs the app under Robolectric against the server rule, logs bob in, opens either his Social
 * folder from the inbox or his Receipts folder from the sidebar, and drives the mass-operations
 * bar's overflow menu as a user would. Each step is checked twice: on the server, through
 * SignedIn.serverLetter polled by Screens.untilServer, and in the views, through Screens.waitFor.
 * The helpers share one order of use. barOnceListed first waits for the list and lets the bar's
 * slides finish. Only then do shows and tapInMenu inspect and drive that bar.
 */
package ru.pelraro.mailbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

/**
 * The mass-operations bar of a meta thread folder's list: bob's Social folder (one of the configuration's meta thread
 * folders), opened from its row in his inbox with threads on; and of an ordinary folder's, which the configuration's
 * any-folder bar turns on.
 */
@RunWith(RobolectricTestRunner.class)
public class MassOperationsTest {

    /**
     * Folder ids on the server: SignedIn.serverLetter looks the letter up in Social, and Delete
     * all moves it into the trash folder.
     */
    private static final long SOCIAL = 500011;
    private static final long TRASH = 500002;
    /**
     * These subjects are matched by text both in the list and on the server, so the null checks
     * after Delete all only pass once no row in the folder carries them.
     */
    private static final String LETTER = "Carol tagged you in a photo";
    private static final String RECEIPT = "Your receipt for order 1042";

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb", "avatar");

    @Before
    public void pointTheAppAtTheServer() {
        // This has to run before Screens.logIn, whose login goes to this server.
        server.pointAppAt(RuntimeEnvironment.getApplication());
    }

    /**
     * The bar's menu marks all the folder's letters read, selects them all and deletes them all, each the whole
     * folder at once; the marks and the move reach the server as they are made, the folder's list staying up and
     * emptied, and the emptied folder's row leaves the inbox.
     */
    @Test
    public void theBarMarksAllReadSelectsAllAndDeletesAll() throws Exception {
        // Threads are turned on for bob's profile before login, with commit rather than apply so
        // the preference is written synchronously before the app reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile("bob@example.com")), true)
                .commit();
        SlideStackActivity mailList = Screens.logIn("bob@example.com", "bob-pass");
        Screens.tap(mailList.findViewById(R.id.recycler_view), "Social");
        // Tapping the Social row opens the folder as a new SlideStackActivity, and Screens.next
        // returns that activity.
        SlideStackActivity folder = Screens.next(SlideStackActivity.class);
        MassOperationsToolBar bar = barOnceListed(folder, LETTER);
        // With an unread letter the bar holds has_unread_mail's Edit, not no_unread_mail's title.
        assertTrue(shows(bar, folder.getString(R.string.massive_operation_edit)));
        assertFalse(shows(bar, folder.getString(R.string.massive_operation_no_unread)));

        tapInMenu(bar, folder.getString(R.string.massive_operation_mark_all_read));
        // The mark reaches the server asynchronously, so the server's copy of the letter is polled
        // until its unread flag is false.
        Screens.untilServer(() -> !SignedIn.serverLetter("bob@example.com", SOCIAL, LETTER).getJSONObject("flags").getBoolean("unread"));

        // The action bar counts the letters selected.
        tapInMenu(bar, folder.getString(R.string.select_all));
        // The count is 1 because LETTER is the folder's only letter.
        assertNotNull(Screens.findText(folder.findViewById(R.id.action_bar), "1"));

        tapInMenu(bar, folder.getString(R.string.massive_operation_delete_all));
        Screens.untilServer(() -> SignedIn.serverLetter("bob@example.com", TRASH, LETTER) != null);
        Screens.waitFor(() -> Screens.findText(folder.findViewById(R.id.recycler_view), LETTER) == null);
        Screens.waitFor(() -> shows(bar, folder.getString(R.string.massive_operation_no_unread)));
        assertFalse(shows(bar, folder.getString(R.string.massive_operation_edit)));
        // Finishing the folder's activity returns to the inbox, whose list must then drop the
        // emptied Social row.
        folder.finish();
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Social") == null);
    }

    /**
     * An ordinary folder with the configuration's any-folder bar on: bob's Receipts, two letters unread, shows
     * has_unread_mail's Select all; emptied by Delete all, no_unread_mail's title.
     */
    @Test
    public void anOrdinaryFoldersBarShowsTheStateOfItsUnreadLetters() throws Exception {
        // The start's configuration load, against this server, whose configuration turns the any-folder bar on.
        InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
        // Login waits until the loaded configuration reports select mode on, so the list it opens
        // reads a configuration that already enables the bar.
        Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                .isSelectModeEnabled());
        SlideStackActivity mailList = Screens.logIn("bob@example.com", "bob-pass");
        Screens.pickInSidebar(mailList, "Receipts");
        // The sidebar swaps folders within the same activity, so the bar is looked up in mailList
        // itself.
        MassOperationsToolBar bar = barOnceListed(mailList, RECEIPT);
        assertTrue(shows(bar, mailList.getString(R.string.select_all)));
        assertFalse(shows(bar, mailList.getString(R.string.massive_operation_no_unread)));

        // No letter is marked read first: Delete all alone empties the folder and turns the bar to
        // its no-unread title.
        tapInMenu(bar, mailList.getString(R.string.massive_operation_delete_all));
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), RECEIPT) == null);
        Screens.waitFor(() -> shows(bar, mailList.getString(R.string.massive_operation_no_unread)));
        assertFalse(shows(bar, mailList.getString(R.string.select_all)));
    }

    /**
     * The list's bar once the list shows the letter and the bar's slides (250 ms each) have run their course: a bar
     * that slides in and out again is not in view.
     */
    private static MassOperationsToolBar barOnceListed(SlideStackActivity list, String letter) throws Exception {
        // waitFor keeps polling until findText returns the row, that is, until the list shows the
        // letter.
        Screens.waitFor(() -> Screens.findText(list.findViewById(R.id.recycler_view), letter));
        // Advancing the main looper's clock by one second covers both 250 ms slides (500 ms in
        // all). A bar that slides in and back out has therefore settled before shows reads its
        // offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewById(R.id.meta_threads_toolbar);
    }

    /**
     * Whether the bar is in view, slid in, and shows this text as its button or its title, whichever of the two it
     * sets visible.
     */
    private static boolean shows(MassOperationsToolBar bar, String text) {
        View view = Screens.findText(bar, text);
        // A translation of 0 means the bar is fully slid in. Checking the found view's own
        // visibility picks whichever of the button and the title the bar currently shows.
        return bar.getVisibility() == View.VISIBLE && bar.getTranslationY() == 0
                && view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * The bar's overflow menu opened and the item of this title tapped, as the user does.
     */
    private static void tapInMenu(MassOperationsToolBar bar, String title) throws Exception {
        bar.showOverflowMenu();
        // Idling runs the posted work that puts the popup on screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a popup window of its own.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The popup is not under the bar, so every window root is searched. isShown skips windows
        // that are registered but hidden, and the first shown root holding the title is returned
        // once waitFor gets a non-null result.
        View menu = Screens.waitFor(() -> {
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                if (root != null && root.isShown() && Screens.findText(root, title) != null) {
                    return root;
                }
            }
            return null;
        });
        // The tap goes to the title's view inside that popup.
        Screens.tap(menu, title);
    }
}
