package ru.pelraro.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.dialogView;
import static ru.pelraro.Screens.untilServer;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.NewFilterActivity;
import ru.pelraro.ui.PromoTextSpan;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.ThreadMessagesActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.ui.writemail.ReplyActivity;
import ru.pelraro.util.AppFileStore;

/**
 * The reading screen as a new user gets to it: logged in on the login screen, a letter tapped in the mail list;
 * its body, the next letter by a swipe, and its actions reaching the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {

    private static final long INBOX = 0;
    private static final long WORK = 1;
    private static final long SPAM = 950;
    private static final long TRASH = 500002;
    /**
     * The report's picture as the stand-in server's data holds it.
     */
    private static final String DOT_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    private SlideStackActivity mailList;

    @Before
    public void pointTheAppAtTheServer() {
        server.pointAppAt(RuntimeEnvironment.getApplication());
    }

    /**
     * The tapped letter's body shows, and the unread letter is read now; a swipe shows the next letter.
     */
    @Test
    public void aTappedLetterShowsItsBodyAndASwipeTheNextLetter() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        assertTrue(body(reader).contains("shall we have lunch on Friday at noon?"));
        untilServer(() -> !letter(INBOX, "Lunch on Friday?").getJSONObject("flags").getBoolean("unread"));

        swipeLeft(reader.findViewById(R.id.view_pager));

        Screens.waitFor(() -> body(reader).contains("the quarterly report is attached."));
        assertTrue(Screens.findText(reader.getMailViewFragment().getView(), "Quarterly report") != null);
    }

    /**
     * The read and flag boxes of a letter's header toggle its marks.
     */
    @Test
    public void theHeaderMarksTheLetterUnreadAndUnflagsIt() throws Exception {
        // The report is read and flagged.
        ReadActivity reader = open("Quarterly report");
        View header = reader.getMailViewFragment().getView();
        header.findViewById(R.id.mailbox_mailmessage_content_readed).performClick();
        header.findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();

        untilServer(() -> {
            JSONObject flags = letter(INBOX, "Quarterly report").getJSONObject("flags");
            return flags.getBoolean("unread") && !flags.getBoolean("flagged");
        });
    }

    @Test
    public void theMenuMovesTheLetterToAFolder() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_move);
        Screens.tap(dialogView(reader, "FOLDER_SELECTION_DIALOG"), "Work");

        untilServer(() -> letter(WORK, "Lunch on Friday?") != null);
        assertNull(letter(INBOX, "Lunch on Friday?"));
    }

    @Test
    public void theMenuMarksTheLetterAsSpam() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_spam);

        untilServer(() -> letter(SPAM, "Lunch on Friday?") != null);
        assertNull(letter(INBOX, "Lunch on Friday?"));
    }

    @Test
    public void theMenuDeletesTheLetterIntoTheTrash() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_delete);

        untilServer(() -> letter(TRASH, "Lunch on Friday?") != null);
        assertNull(letter(INBOX, "Lunch on Friday?"));
    }

    /**
     * The menu's Remind lists the reminder's periods; the one chosen sets the letter's reminder on the server.
     */
    @Test
    public void theMenuSetsAReminderOfTheLetter() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_remind);
        Screens.tap(dialogView(reader, "LETTER_REMINDER_DLG"), reader.getString(R.string.after_week));

        long inSixDays = System.currentTimeMillis() / 1000 + 6 * 24 * 3600;
        untilServer(() -> letter(INBOX, "Lunch on Friday?").getLong("snooze_date") > inSixDays);
    }

    /**
     * A letter marked as spam, then, within the spam's undo time, the next letter opened, left,
     * opened again and deleted: the undo cancels the syncs that the readers' lists started meanwhile,
     * and the app goes on and sends both to the server.
     */
    @Test
    public void theMenuMarksSpamAndDeletesTheNextLetterInTheUndoTime() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_spam);
        reader.finish();
        open("Quarterly report").finish();
        ReadActivity next = open("Quarterly report");
        shadowOf(next).clickMenuItem(R.id.toolbar_mailview_action_delete);

        untilServer(() -> letter(SPAM, "Lunch on Friday?") != null && letter(TRASH, "Quarterly report") != null);
    }

    /**
     * The report's attachments row; a tapped attachment opens in the gallery, which saves it.
     */
    @Test
    public void anAttachmentOpensInTheGalleryAndSaves() throws Exception {
        // The device's storage has room for attachments.
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000);
        ReadActivity reader = open("Quarterly report");
        View header = reader.getMailViewFragment().getView();
        Screens.tap(header, "dot");

        AttachmentGalleryActivity gallery = Screens.next(AttachmentGalleryActivity.class);
        View page = Screens.waitFor(() -> Screens.findText(gallery.findViewById(R.id.attach_pager), "dot.png"));
        // A long press on the picture offers its actions.
        ((View) page.getParent()).performLongClick();
        Screens.tap(dialogView(gallery, "image_actions"), gallery.getString(R.string.action_image_save));
        // The app's permission screen asks the system, the user allows, the answer goes back to the gallery.
        Intent asked = Screens.waitFor(() -> shadowOf(gallery.getApplication()).getNextStartedActivity());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(gallery);
        Activity permissions = Screens.start(asked);
        allowAskedPermissions(permissions);
        system.callActivityOnPause(permissions);
        system.callActivityOnStop(permissions);
        system.callActivityOnDestroy(permissions);
        shadowOf(gallery).receiveResult(asked, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        system.callActivityOnResume(gallery);

        File saved = new File(AppFileStore.from(gallery).getDownloadDirectory(), "dot.png");
        Screens.waitFor(() -> saved.length() > 0);
        assertArrayEquals(Base64.getDecoder().decode(DOT_PNG), Files.readAllBytes(saved.toPath()));
    }

    /**
     * A tap on the sender opens the contact card with the sender's name and address.
     */
    @Test
    public void theSenderOpensTheContactCard() throws Exception {
        ReadActivity reader = open("Quarterly report");
        Screens.tap(reader.getMailViewFragment().getView(), "Carol Outside <carol@example.net>");

        ContactActivity card = Screens.next(ContactActivity.class);
        View screen = card.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.findText(screen, "Carol Outside") != null && Screens.findText(screen, "carol@example.net") != null);
    }

    /**
     * The contact card's filter opens a new filter for the sender, which holds the sender once, also when turned.
     */
    @Test
    public void theContactCardsFilterHoldsTheSenderOnceWhenTurned() throws Exception {
        ReadActivity reader = open("Quarterly report");
        Screens.tap(reader.getMailViewFragment().getView(), "Carol Outside <carol@example.net>");
        ContactActivity card = Screens.next(ContactActivity.class);
        Screens.waitFor(() -> (View) card.findViewById(R.id.contact_filter)).performClick();

        NewFilterActivity newFilter = (NewFilterActivity) Screens.turn(Screens.next(NewFilterActivity.class));
        assertEquals(Arrays.asList("carol@example.net"), ((CompoundLetterView) newFilter.findViewById(R.id.from)).getEmails());
    }

    /**
     * With threads on (the settings screen's switch for the account), bob's inbox shows alice's two letters as one
     * thread; tapped, it opens the thread screen with both letters, whose floating menu's reply opens a reply.
     */
    @Test
    public void aThreadOfTwoLettersOpensAsAThread() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile("bob@example.com")), true)
                .commit();
        mailList = Screens.logIn("bob@example.com", "bob-pass");
        Screens.tap(mailList.getWindow().getDecorView(), "Re: Welcome");

        ThreadMessagesActivity thread = Screens.next(ThreadMessagesActivity.class);
        View screen = thread.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.findText(screen, "Hi Bob, welcome to the team!") != null
                && Screens.findText(screen, "P.S. Your desk is the one by the window.") != null);

        thread.findViewById(R.id.floating_menu_button).performClick();
        thread.findViewById(R.id.floating_menu_reply).performClick();
        Screens.next(ReplyActivity.class);
    }

    /**
     * The server's configuration promotes the menu's Mute: the fullscreen promo shows over the first letter read
     * and a tap closes it, not to show again; the item's badge stays until the item is pressed.
     */
    @Test
    public void theConfiguredMenuPromoShowsOnceAndItsBadgeUntilPressed() throws Exception {
        // The promo's pulsar pulses until the promo closes: its frames come as time goes on, not all at once.
        ShadowChoreographer.setPaused(true);
        InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
        Screens.waitFor(() -> "toolbar_mailview_action_mute".equals(ConfigurationProvider.getProvider(
                RuntimeEnvironment.getApplication()).getConfiguration().getDisplayModeConfig().getName()));
        ReadActivity reader = open("Lunch on Friday?");
        DialogFragment promo = Screens.waitFor(() -> (DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG"));
        Screens.waitFor(() -> promo.getDialog() != null && promo.getDialog().isShowing());
        promo.getView().performClick();
        Screens.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG") == null);
        Screens.waitFor(() -> badged(reader));

        reader.finish();
        ReadActivity again = open("Quarterly report");
        Screens.waitFor(() -> badged(again));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FULLSCREEN_PROMO_TAG"));
        shadowOf(again).clickMenuItem(R.id.toolbar_mailview_action_mute);
        Screens.waitFor(() -> !badged(again));
    }

    /**
     * Back from a letter closes the reading screen, which the system destroys.
     */
    @Test
    public void backFromALetterClosesTheReadingScreen() throws Exception {
        ReadActivity reader = open("Lunch on Friday?");
        Screens.back(reader);
        assertTrue(reader.isDestroyed());
    }

    /**
     * Whether the reader's menu item Mute carries the promo's badge.
     */
    private static boolean badged(ReadActivity reader) {
        reader.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem mute = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_mailview_action_mute);
        return mute != null && mute.getTitle() instanceof Spanned
                && ((Spanned) mute.getTitle()).getSpans(0, mute.getTitle().length(), PromoTextSpan.class).length > 0;
    }

    /**
     * The user allows what the system's permission dialog asks for the activity.
     */
    public static void allowAskedPermissions(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = Screens.waitFor(() -> shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's swipe to the left over the pager, in steps of a few milliseconds; then the frames in which the
     * pager settles on the next page are drawn.
     */
    static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        Canvas frame = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.getRootView().draw(frame);
        }
    }

    /**
     * Taps the letter in the mail list and waits for the reading screen to show its body.
     */
    private ReadActivity open(String subject) throws Exception {
        if (mailList == null) {
            mailList = Screens.logIn("alice@example.com", "alice-pass");
        }
        Screens.tap(mailList.getWindow().getDecorView(), subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        Screens.waitFor(() -> !body(reader).isEmpty());
        return reader;
    }

    /**
     * The HTML that the current letter's web view shows; empty while it shows none.
     */
    public static String body(ReadActivity reader) {
        MailViewFragment fragment = reader.getMailViewFragment();
        WebView webView = fragment == null || fragment.getView() == null ? null : webView(fragment.getView());
        ShadowWebView.LoadDataWithBaseURL loaded = webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL();
        return loaded == null || loaded.data == null ? "" : loaded.data;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject letter(long folder, String subject) throws Exception {
        return SignedIn.serverLetter("alice@example.com", folder, subject);
    }
}
