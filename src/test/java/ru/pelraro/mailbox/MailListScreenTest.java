package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.pickInSidebar;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.imageloader.RoundTransitionDrawable;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.read.ReadScreenTest;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.ui.fragments.view.MailSnackBarLayout;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.readmail.ReadSearchActivity;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.utils.Locator;

/**
 * The mail list screen as a new user meets it after the login screen, on a phone's screen: its
 * letters with their avatars and next page, the sidebar's folders, accounts and logout, the locked
 * folder's password, edit mode's marks, delete and undo, and a row's quick archive, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MailListScreenTest {

    private static final long INBOX = 0;
    private static final long TRASH = 500002;
    private static final long ARCHIVE = 500009;

    @Rule
    public StandInServer server = new StandInServer("auth", "bonus", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    private Context app;

    @Before
    public void pointTheAppAtTheServer() {
        app = RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
    }

    /**
     * A server page is sixty letters; a mailbox of three pages shows the rest as the list is scrolled
     * to its end, down to the oldest letter, and the avatars that load on the way are shown.
     */
    @Test
    public void showsTheNextPageAndTheAvatars() throws Exception {
        deliverToAlice(125);
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");
        RecyclerView list = list(mailList);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 3);
        assertNull(Screens.findText(list, "Quarterly report"));

        ImageView avatar = mailList.findViewById(R.id.checkbox);
        assertNotNull(Screens.waitFor(() -> avatar.getDrawable() instanceof RoundTransitionDrawable));
        assertNotNull(Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            drawn(list);
            return Screens.findText(list, "Quarterly report");
        }));
    }

    /**
     * The system's low memory call empties the images' memory; bob's avatar, shown in the inbox and kept in its file,
     * shows again in the folder picked next.
     */
    @Test
    public void showsAnAvatarAgainAfterTheSystemRanLowOnMemory() throws Exception {
        SlideStackActivity mailList = logInAlice();
        ImageView avatar = mailList.findViewById(R.id.checkbox);
        assertNotNull(Screens.waitFor(() -> avatar.getDrawable() instanceof RoundTransitionDrawable));
        Screens.waitFor(() -> !RequestArbiter.getInstance(app).hasPendingTasks());

        ((Application) app).onLowMemory();
        pickInSidebar(mailList, "Work");

        Screens.waitFor(() -> Screens.findText(list(mailList), "Project plan"));
        ImageView bobs = row(list(mailList), "Project plan").findViewById(R.id.checkbox);
        assertNotNull(Screens.waitFor(() -> bobs.getDrawable() instanceof RoundTransitionDrawable));
    }

    /**
     * Once the inbox has loaded (the load's sync ends with the push settings), no error is reported.
     */
    @Test
    public void reportsNoErrorOnceTheInboxHasLoaded() throws Exception {
        SlideStackActivity mailList = logInAlice();
        Screens.waitFor(() -> server.log().contains("/api/v1/push/settings"));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            assertNull(Screens.findText(mailList.getWindow().getDecorView(),
                    app.getString(R.string.checknew_completed_with_error)));
        }
    }

    @Test
    public void showsAFolderPickedInTheSidebar() throws Exception {
        SlideStackActivity mailList = logInAlice();

        pickInSidebar(mailList, "Work");

        assertNotNull(Screens.waitFor(() -> Screens.findText(list(mailList), "Project plan")));
        assertNull(Screens.findText(list(mailList), "Lunch on Friday?"));
    }

    /**
     * A second account comes from the sidebar's add button through the login screen; then each
     * account picked in the sidebar's account list shows its own letters.
     */
    @Test
    public void showsTheAccountPickedInTheSidebar() throws Exception {
        SlideStackActivity mailList = logInAlice();
        logInBobToo(mailList);

        openSidebar(mailList);
        RecyclerView accounts = mailList.findViewById(R.id.accounts_recycler);
        Screens.waitFor(() -> account(accounts, "alice@example.com")).performClick();

        assertNotNull(Screens.waitFor(() -> Screens.findText(list(mailList), "Lunch on Friday?")));
        assertEquals("alice@example.com", ((TextView) mailList.findViewById(R.id.current_account_login)).getText().toString());
    }

    /**
     * After a long press a tap selects another letter; the two are marked unread, one is deleted and
     * the delete undone, as the server sees it too. Out of edit mode a tap opens the letter.
     */
    @Test
    public void marksDeletesAndUndoesInEditMode() throws Exception {
        SlideStackActivity mailList = logInAlice();
        RecyclerView list = list(mailList);
        Screens.waitFor(() -> Screens.findText(list, "Quarterly report"));
        row(list, "Lunch on Friday?").performLongClick();
        row(list, "Quarterly report").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_unread);
        Screens.waitFor(() -> row(list, "Quarterly report").findViewById(R.id.unread).getVisibility() == View.VISIBLE);

        // The mark's own snackbar goes first: while one shows, another is not offered.
        Screens.waitFor(() -> Screens.find(mailList.findViewById(R.id.coordinator_layout), MailSnackBarLayout.class) == null);
        row(list, "Lunch on Friday?").performLongClick();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_delete);
        Screens.waitFor(() -> Screens.findText(list, "Lunch on Friday?") == null);
        Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), mailList.getString(R.string.undo_button)))
                .performClick();
        assertNotNull(Screens.waitFor(() -> Screens.findText(list, "Lunch on Friday?")));

        untilOnTheServer(() -> letter(INBOX, "Quarterly report").getJSONObject("flags").getBoolean("unread"));
        assertNotNull(letter(INBOX, "Lunch on Friday?"));
        assertNull(letter(TRASH, "Lunch on Friday?"));

        row(list, "Lunch on Friday?").performClick();
        Intent reading = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(app.getPackageManager().resolveActivity(reading, PackageManager.MATCH_DEFAULT_ONLY));
    }

    /**
     * With the configuration's archive in place of delete, a row swiped open offers the archive action: its tap
     * takes the letter out of the inbox into the archive, unflagged, as the server sees it too.
     */
    @Test
    public void archivesALetterByItsRowsQuickAction() throws Exception {
        LoginScreen.configure("use_reference_table", true);
        SlideStackActivity mailList = logInAlice();
        RecyclerView list = list(mailList);
        ViewGroup actions = swipeOpen(list, row(list, "Lunch on Friday?"));
        for (int i = 0; i < actions.getChildCount(); i++) {
            ImageView action = (ImageView) actions.getChildAt(i);
            if (shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_archive_contrast) {
                action.performClick();
            }
        }

        Screens.waitFor(() -> Screens.findText(list, "Lunch on Friday?") == null);
        untilOnTheServer(() -> letter(INBOX, "Lunch on Friday?") == null);
        JSONObject archived = letter(ARCHIVE, "Lunch on Friday?");
        assertEquals(ARCHIVE, archived.getLong("folder"));
        assertFalse(archived.getJSONObject("flags").getBoolean("flagged"));
    }

    /**
     * With the configuration's reference table on from the start, a letter of Work, a folder not opened yet, found
     * by the search and deleted on its reading screen goes into the trash.
     */
    @Test
    public void deletesALetterFoundInAFolderNotOpenedYet() throws Exception {
        LoginScreen.configure("use_reference_table", true);
        Locator.from(app).register(StateKeeper.class, new ReferenceTableStateKeeper(app));
        SlideStackActivity mailList = logInAlice();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_search);
        SearchActivity search = Screens.next(SearchActivity.class);
        EditText field = search.findViewById(R.id.search_text);
        field.setText("plan");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.tap(search.findViewById(R.id.fragment_container), "Project plan");
        ReadSearchActivity reader = Screens.next(ReadSearchActivity.class);
        Screens.waitFor(() -> ReadScreenTest.body(reader).contains("design review"));

        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_delete);
        untilOnTheServer(() -> letter(TRASH, "Project plan") != null);
    }

    /**
     * A wrong password leaves the folder locked and asks again; the right one shows its letters.
     */
    @Test
    public void opensTheLockedFolderAfterAWrongAndTheRightPassword() throws Exception {
        SlideStackActivity mailList = logInAlice();
        pickInSidebar(mailList, "Private");

        enterFolderPassword(mailList, "wrong");
        enterFolderPassword(mailList, "open-sesame");

        assertNotNull(Screens.waitFor(() -> Screens.findText(list(mailList), "Surprise party")));
    }

    /**
     * Quit in the sidebar, confirmed: the account is gone from the device and the start screen asks
     * for a login.
     */
    @Test
    public void logsOutFromTheSidebar() throws Exception {
        SlideStackActivity mailList = logInAlice();
        String token = AccountManager.get(app).peekAuthToken(AccountManager.get(app).getAccountsByType(LoginScreen.TYPE)[0],
                "ru.pelraro.oauth2.access");
        quit(mailList);

        Screens.next(SplashScreenActivity.class);
        assertTrue(mailList.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType(LoginScreen.TYPE).length);
        Intent login = Screens.waitFor(() -> Screens.loginScreenAsked(app));
        assertEquals(MailRuLoginActivity.class.getName(), login.getComponent().getClassName());
        // The server ended the account's session: it logged the logout with its token, and refuses the token since.
        Screens.waitFor(() -> server.log().contains("logout of alice@example.com with token " + token));
        assertEquals(403, new JSONObject(SignedIn.call("/api/v1/folders?token=" + token, null)).getInt("status"));
    }

    /**
     * Quit in the sidebar with a second account: the mail list goes on with the other account's letters, and so
     * does the app opened again.
     */
    @Test
    public void logsOutOneOfTwoAccountsFromTheSidebar() throws Exception {
        SlideStackActivity mailList = logInAlice();
        logInBobToo(mailList);

        quit(mailList);

        assertNotNull(Screens.waitFor(() -> Screens.findText(list(mailList), "Lunch on Friday?")));
        assertNull(Screens.loginScreenAsked(app));
        assertEquals(1, AccountManager.get(app).getAccountsByType(LoginScreen.TYPE).length);
        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        SlideStackActivity reopened = Screens.next(SlideStackActivity.class);
        assertNotNull(Screens.waitFor(() -> Screens.findText(list(reopened), "Lunch on Friday?")));
    }

    /**
     * Back from the inbox closes the mail list: the screen finishes and is destroyed as on a device.
     */
    @Test
    public void closesOnBackFromTheInbox() throws Exception {
        SlideStackActivity mailList = logInAlice();

        Screens.back(mailList);

        assertTrue(mailList.isDestroyed());
    }

    /**
     * Bob's account added from the sidebar's add button through the login screen, his letters shown.
     */
    private static void logInBobToo(SlideStackActivity mailList) throws Exception {
        openSidebar(mailList);
        mailList.findViewById(R.id.request_add_acc_btn).performClick();
        LoginScreen.signIn(Screens.start(Screens.waitFor(() -> Screens.loginScreenAsked(mailList))),
                "bob@example.com", "bob-pass");
        assertNotNull(Screens.waitFor(() -> Screens.findText(list(mailList), "Welcome")));
    }

    /**
     * Quit in the sidebar, confirmed.
     */
    private static void quit(SlideStackActivity mailList) throws Exception {
        pickInSidebar(mailList, "Quit");
        DialogFragment confirmation = Screens.waitFor(() ->
                (DialogFragment) mailList.getSupportFragmentManager().findFragmentByTag("ExitDialog"));
        confirmation.getDialog().getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
    }

    /**
     * Home pressed on the inbox: the state that the list saves is kept as the system keeps it, and the list started
     * again from it shows the inbox.
     */
    @Test
    public void startsAgainFromTheStateSavedOnHome() throws Exception {
        SlideStackActivity mailList = logInAlice();
        Bundle saved = Screens.home(mailList);

        SlideStackActivity again = Robolectric.buildActivity(SlideStackActivity.class, mailList.getIntent())
                .setup(saved).get();
        assertNotNull(Screens.waitFor(() -> Screens.findText(list(again), "Lunch on Friday?")));
    }

    private SlideStackActivity logInAlice() throws Exception {
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");
        Screens.waitFor(() -> Screens.findText(list(mailList), "Lunch on Friday?"));
        return mailList;
    }

    private static RecyclerView list(SlideStackActivity mailList) {
        return mailList.findViewById(R.id.recycler_view);
    }

    /**
     * The part of the letter's row that takes taps and long presses.
     */
    static View row(RecyclerView list, String subject) {
        View view = Screens.findText(list, subject);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull(subject, view);
        return view;
    }

    /**
     * A finger drawn from the row's right to its left, as a user swipes a row open; the row's quick actions.
     */
    private static ViewGroup swipeOpen(RecyclerView list, View row) {
        QuickActionView item = (QuickActionView) row.getParent();
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i],
                    list.getWidth() * (0.9f - 0.4f * Math.min(i, 2)), y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(item.isOpened());
        return item.getActionsContainer();
    }

    /**
     * The list loads its next page as it draws its end.
     */
    private static void drawn(View view) {
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static void openSidebar(SlideStackActivity mailList) {
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) mailList.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View account(RecyclerView accounts, String login) {
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (login.equals(accounts.getChildAt(i).getTag(R.id.tag_account_login))) {
                return accounts.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Types the password into the folder's password dialog, as it comes up, and confirms it.
     */
    private static void enterFolderPassword(SlideStackActivity mailList, String password) throws Exception {
        DialogFragment dialog = Screens.waitFor(() -> {
            DialogFragment shown = (DialogFragment) mailList.getSupportFragmentManager().findFragmentByTag("FolderPassword");
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing() ? shown : null;
        });
        View window = dialog.getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.text)).setText(password);
        Screens.findText(window, mailList.getString(R.string.ok)).performClick();
        Screens.waitFor(() -> !dialog.isAdded());
    }

    /**
     * Letters from bob to alice, delivered by the server.
     */
    private static void deliverToAlice(int count) throws Exception {
        String token = SignedIn.token("bob@example.com");
        for (int i = 1; i <= count; i++) {
            SignedIn.call("/api/v1/messages/send?email=bob@example.com&token=" + token,
                    "to=" + URLEncoder.encode("alice@example.com", "UTF-8") + "&subject=Note+" + i
                            + "&body.text=Note&priority=3&send_date=0");
        }
    }

    private static JSONObject letter(long folder, String subject) throws Exception {
        return SignedIn.serverLetter("alice@example.com", folder, subject);
    }

    /**
     * Runs the main looper and the jobs the app scheduled until the server's state fulfils the
     * condition.
     */
    private void untilOnTheServer(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(() -> {
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }
}
