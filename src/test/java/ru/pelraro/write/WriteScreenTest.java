package ru.pelraro.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.my.mail.R;

import ru.pelraro.Letters;
import ru.pelraro.LoginScreen;
import ru.pelraro.MainLooper;
import ru.pelraro.RequestedSyncs;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ContextConfigLoader;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.share.MailFileProvider;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.read.ReadScreenTest;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.adapter.AccountSpinnerAdapter;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.writemail.DraftActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.Locator;

/**
 * Writing on the write screen as a user does: alice logs in on the login screen, opens the write screen from the mail
 * list's new-letter item or, for a letter of her inbox, with the intent that the reading screen's buttons build for
 * it, types into the fields and sends; the users' mailboxes on the stand-in server hold the letters then, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteScreenTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "bonus", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    /** A session of each user on the server, as the tests look into their mailboxes. */
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * The outbox's run ends on the main thread, which the next test's run waits for as the app would.
     */
    @After
    public void letTheOutboxFinish() throws Exception {
        Letters.waitForTheOutbox();
    }

    @Test
    public void aNewLetterToTwoReachesBothInboxesAndSentOnce() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.to, "bob@example.com,");
        type(write, R.id.to, "frank@example.org,");
        type(write, R.id.subject, "Plans for May");
        type(write, R.id.mailbox_create_new_body, "Let us meet on Monday.");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Plans for May");
        assertEquals(1, count("frank@example.org", 0, "Plans for May"));
        assertEquals(1, count("alice@example.com", 500000, "Plans for May"));
    }

    @Test
    public void aReplyQuotesThePlainTextLetterAndLeavesTheOutbox() throws Exception {
        SlideStackActivity mailList = logIn();
        WriteActivity write = open(fromLetter(mailList, "Lunch on Friday?", R.string.action_reply).putExtra("reply_all", false));
        type(write, R.id.mailbox_create_new_body, "Noon is fine.");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Re: Lunch on Friday?");
        String html = letter("bob@example.com", 0, "Re: Lunch on Friday?").getJSONObject("body").getString("html");
        assertTrue(html, html.contains("Noon is fine.") && html.contains("shall we have lunch on Friday at noon?"));
    }

    @Test
    public void aReplyThroughTheLegacySendLeavesTheOutboxOnceSent() throws Exception {
        // With its own configuration the app sends through cgi-bin/sentmsg; a reply's send ends with a local update.
        SlideStackActivity mailList = logIn("Quarterly report", false);
        WriteActivity write = open(fromLetter(mailList, "Lunch on Friday?", R.string.action_reply).putExtra("reply_all", false));
        type(write, R.id.mailbox_create_new_body, "Noon is fine.");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Re: Lunch on Friday?");
        assertTrue(server.log().contains("POST /cgi-bin/sentmsg"));
        String html = letter("bob@example.com", 0, "Re: Lunch on Friday?").getJSONObject("body").getString("html");
        assertTrue(html, html.contains("shall we have lunch on Friday at noon?"));
    }

    @Test
    public void aReplyToAllReachesTheSenderAndTheOtherRecipients() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SignedIn.call("/api/v1/messages/send", "token=" + token("bob@example.com") + "&to=alice%40example.com"
                + "&cc=frank%40example.org&subject=" + URLEncoder.encode("Team dinner", "UTF-8") + "&body.text=Thursday%3F");
        // The inbox keeps two letters, as in the other tests: the report goes to the Work folder.
        SignedIn.call("/api/v1/messages/move", "token=" + token("alice@example.com") + "&folder=1&ids="
                + SignedIn.serverLetter("alice@example.com", 0, "Quarterly report").getString("id"));
        SlideStackActivity mailList = logIn("Team dinner", true);
        WriteActivity write = open(fromLetter(mailList, "Team dinner", R.string.action_reply).putExtra("reply_all", true));
        type(write, R.id.mailbox_create_new_body, "Count me in.");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Re: Team dinner");
        Screens.waitFor(() -> count("frank@example.org", 0, "Re: Team dinner") == 1);
        assertEquals(0, count("alice@example.com", 0, "Re: Team dinner"));
    }

    @Test
    public void aForwardCarriesTheOriginalWithItsAttachments() throws Exception {
        SlideStackActivity mailList = logIn();
        WriteActivity write = open(fromLetter(mailList, "Quarterly report", R.string.action_forward));
        type(write, R.id.to, "bob@example.com,");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Fwd: Quarterly report");
        JSONObject forward = letter("bob@example.com", 0, "Fwd: Quarterly report");
        String html = forward.getJSONObject("body").getString("html");
        assertTrue(html, html.contains("the quarterly report is attached."));
        assertEquals(forward.toString(), 2, forward.getJSONArray("attaches").length());
    }

    @Test
    public void aRedirectedLetterArrives() throws Exception {
        SlideStackActivity mailList = logIn();
        WriteActivity write = open(fromLetter(mailList, "Lunch on Friday?", R.string.action_redirect));
        type(write, R.id.to, "frank@example.org,");
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("frank@example.org", "Lunch on Friday?");
        String text = letter("frank@example.org", 0, "Lunch on Friday?").getJSONObject("body").toString();
        assertTrue(text, text.contains("shall we have lunch on Friday at noon?"));
    }

    /**
     * A file picked in another app: the send asks for the storage permission, and once the user allows it the
     * letter goes, the file in it under its name and as binary data.
     */
    @Test
    public void aFilePickedInAnotherAppArrivesAsAnAttachment() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.to, "bob@example.com,");
        type(write, R.id.subject, "The agenda");
        File file = new File(write.getCacheDir(), "agenda.txt");
        Files.write(file.toPath(), "1. Budget\n2. Hiring\n".getBytes(StandardCharsets.UTF_8));
        attachPicked(write, file);
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);
        ReadScreenTest.allowAskedPermissions(write);

        waitForSent("bob@example.com", "The agenda");
        JSONArray attaches = letter("bob@example.com", 0, "The agenda").getJSONArray("attaches");
        assertEquals(attaches.toString(), 1, attaches.length());
        assertEquals("agenda.txt", attaches.getJSONObject(0).getString("name"));
        assertEquals("application/octet-stream", attaches.getJSONObject(0).getString("content_type"));
    }

    /**
     * The attach picker open as the device turns: the write screen comes back with the picker still open.
     */
    @Test
    public void theAttachPickerStaysOpenAsTheScreenTurns() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        write.findViewById(R.id.add_attach_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WriteActivity turned = (WriteActivity) Screens.turn(write);
        DialogFragment picker = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("PICKER_DIALOG");
        assertTrue(picker.getDialog().isShowing());
    }

    /**
     * A file too big for a letter (over its 25 MiB) goes through the cloud when the configuration allows cloud
     * uploads: the write screen marks it so, the send puts it into a cloud bundle and the letter that
     * names the bundle arrives with it.
     */
    @Test
    public void aBigFileGoesThroughTheCloudAndArrives() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SlideStackActivity mailList = logIn();
        allowCloudUploads();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.to, "bob@example.com,");
        type(write, R.id.subject, "The film");
        File file = new File(write.getCacheDir(), "film.bin");
        byte[] film = new byte[26 * 1024 * 1024 + 1];
        film[film.length - 1] = 7;
        Files.write(file.toPath(), film);
        attachPicked(write, file);
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "The film");
        assertTrue(server.log().contains("POST /api/v1/cloud/bundle/add"));
        JSONArray attaches = letter("bob@example.com", 0, "The film").getJSONArray("attaches");
        assertEquals(attaches.toString(), 1, attaches.length());
        assertEquals("film.bin", attaches.getJSONObject(0).getString("name"));
        assertEquals(film.length, attaches.getJSONObject(0).getLong("size"));
    }

    @Test
    public void theToFieldOffersAContactOfTheAddressBookAndATapFillsIt() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        // The write screen asks for the contacts' sync as it is made, and the system runs it.
        RequestedSyncs.runPending(write);
        focus(write);
        type(write, R.id.to, "Car");

        ListPopupWindow offers = Screens.waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow());
        assertNotNull(Screens.findText(offers.getListView(), "Carol Outside"));
        Screens.tap(offers.getListView(), "Carol Outside");
        assertEquals(Collections.singletonList("carol@example.net"), ((CompoundLetterView) write.findViewById(R.id.to)).getEmails());
    }

    /**
     * Without the contacts permission the To field's drop-down opens with a row that says what it asks, above the
     * contacts offered; a tap asks the system for the permission.
     */
    @Test
    public void theToFieldsPermissionRowAsksForTheContacts() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        RequestedSyncs.runPending(write);
        focus(write);
        type(write, R.id.to, "Car");
        ListPopupWindow offers = Screens.waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow());
        Screens.waitFor(() -> Screens.findText(offers.getListView(), "Carol Outside"));
        String row = write.getString(R.string.permission_show_contacts);
        assertNotNull(Screens.findText(offers.getListView(), row));
        while (shadowOf(write.getApplication()).getNextStartedActivity() != null) {
            // The screens started so far are not the tap's.
        }

        Screens.tap(offers.getListView(), row);
        Intent asked = shadowOf(write.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test
    public void aDraftIsSavedReopenedFromDraftsAndSent() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.to, "bob@example.com,");
        type(write, R.id.subject, "Half-written");
        type(write, R.id.mailbox_create_new_body, "To be continued");
        write.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment saveDraft = (DialogFragment) write.getSupportFragmentManager().findFragmentByTag("save_draft");
        ((AlertDialog) saveDraft.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitFor(() -> count("alice@example.com", 500001, "Half-written") == 1);

        // The mail list opens a row of Drafts in the write screen (BaseMailActivity.startReadingMessage); its
        // folder list is another screen's work, so the row is taken from the folder as the list loads it.
        MailMessage draft = null;
        for (MailMessage letter : Letters.load(CommonDataManager.getInstance(mailList), 500001)) {
            draft = "Half-written".equals(letter.getSubject()) ? letter : draft;
        }
        mailList.startReadingMessage(HeaderInfoFactory.fromMessage(draft), null);
        DraftActivity reopened = Screens.next(DraftActivity.class);
        Screens.waitFor(() -> ((EditText) reopened.findViewById(R.id.subject)).getText().length() > 0);
        assertEquals("To be continued", ((EditText) reopened.findViewById(R.id.mailbox_create_new_body)).getText().toString());
        type(reopened, R.id.mailbox_create_new_body, "Done: ");
        shadowOf(reopened).clickMenuItem(R.id.toolbar_action_send);

        waitForSent("bob@example.com", "Half-written");
        String text = letter("bob@example.com", 0, "Half-written").getJSONObject("body").getString("text");
        assertTrue(text, text.contains("Done: To be continued"));
        Screens.waitFor(() -> count("alice@example.com", 500001, "Half-written") == 0);
    }

    @Test
    public void aLetterScheduledForLaterArrivesAtItsTime() throws Exception {
        // The app lets a letter be scheduled no sooner than this after now (9 minutes unless set); a minute here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("min_schedule_send_delay", 0).commit();
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.to, "bob@example.com,");
        type(write, R.id.subject, "Later on");
        write.findViewById(R.id.schedule_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) write.getSupportFragmentManager().findFragmentByTag("DATE_TIME_PICKER_DIALOG")).getDialog();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, at.get(Calendar.SECOND) < 45 ? 1 : 2);
        at.set(Calendar.SECOND, 0);
        Screens.find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = Screens.find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        // The letter leaves the outbox for the server, which holds it until its time, then delivers it. Its time is
        // the wall clock's (Calendar's and Date's), which goes on while Robolectric's clock stands.
        Screens.waitFor(() -> write.isFinishing() && MailContentProvider.<SendMessagePersistParamsImpl, Long>getDao(
                RuntimeEnvironment.getApplication(), SendMessagePersistParamsImpl.class).queryForAll().isEmpty());
        assertEquals(0, count("bob@example.com", 0, "Later on"));
        while (count("bob@example.com", 0, "Later on") == 0 && new Date().getTime() < at.getTimeInMillis() + 30_000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        }
        assertEquals(1, count("bob@example.com", 0, "Later on"));
        assertEquals(at.getTimeInMillis() / 1000, letter("bob@example.com", 0, "Later on").getLong("date"));
    }

    @Test
    public void aLetterWithNoRecipientIsNotSentAndTheScreenSaysWhy() throws Exception {
        SlideStackActivity mailList = logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        type(write, R.id.subject, "To nobody");
        // The screen shows one message at a time (SnackbarUpdater drops a second one): the user sends once no other
        // message is on it.
        Screens.waitFor(() -> write.findViewById(R.id.snackbar_text) == null);
        shadowOf(write).clickMenuItem(R.id.toolbar_action_send);

        Screens.waitFor(() -> Screens.findText(write.getWindow().getDecorView(), write.getString(R.string.no_recipients)));
        assertFalse(write.isFinishing());
        assertTrue(MailContentProvider.<SendMessagePersistParamsImpl, Long>getDao(write, SendMessagePersistParamsImpl.class)
                .queryForAll().isEmpty());
    }

    /**
     * Two letters written and sent one after the other: once both have arrived, no "Sending message"
     * notification is left in the notification list.
     */
    @Test
    public void noSendingNotificationStaysOnceTheLettersAreSent() throws Exception {
        SlideStackActivity mailList = logIn();
        for (String subject : new String[] {"First of two", "Second of two"}) {
            shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
            WriteActivity write = Screens.next(WriteActivity.class);
            type(write, R.id.to, "bob@example.com,");
            type(write, R.id.subject, subject);
            shadowOf(write).clickMenuItem(R.id.toolbar_action_send);
        }

        waitForSent("bob@example.com", "Second of two");
        assertEquals(1, count("bob@example.com", 0, "First of two"));
        Letters.waitForTheOutbox();
        String sending = mailList.getString(R.string.notification_sending_message);
        for (Notification notification : shadowOf(mailList.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertNotEquals(sending, notification.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    /**
     * With the copy to oneself on, bob (logged in after alice from the sidebar's add button) writes a letter: its BCC
     * holds him; picking alice in the toolbar's account list puts her into the BCC in his place.
     */
    @Test
    public void theSelfCopyFollowsTheAccountPickedInTheToolbar() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("blind_copy", true).commit();
        SlideStackActivity mailList = logIn();
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) mailList.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        mailList.findViewById(R.id.request_add_acc_btn).performClick();
        LoginScreen.signIn(Screens.start(Screens.waitFor(() -> Screens.loginScreenAsked(mailList))),
                "bob@example.com", "bob-pass");
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Welcome"));
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        WriteActivity write = Screens.next(WriteActivity.class);
        CompoundLetterView bcc = write.findViewById(R.id.blind_copy);
        assertEquals(Collections.singletonList("bob@example.com"), bcc.getEmails());

        // Alice picked in the list as the spinner's own pick sets her: Robolectric's setSelection(int) would tell the
        // listener twice, a device once.
        Spinner accounts = Screens.find(write.getWindow().getDecorView(), Spinner.class);
        accounts.setSelection(((AccountSpinnerAdapter) accounts.getAdapter()).positionOf("alice@example.com"), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("alice@example.com"), bcc.getEmails());
    }

    /**
     * Alice logged in on the login screen, her mail list showing the inbox.
     */
    private SlideStackActivity logIn() throws Exception {
        return logIn("Quarterly report", true);
    }

    /**
     * Alice logged in on the login screen, her mail list showing the inbox with the letter of this subject; with the
     * configuration that the app's start loads from the server (which sends through api/v1), or with its own.
     */
    private SlideStackActivity logIn(String subject, boolean serverConfiguration) throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        if (serverConfiguration) {
            // The configuration check of the app's start, now answered by the server.
            InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
            Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                    .getScheduleSettings().isEnabled());
        }
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");
        Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), subject));
        return mailList;
    }

    /**
     * The configuration stored from the server, which the app reads at its next start, with cloud uploads on.
     */
    private static void allowCloudUploads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File stored = new File(AppFileStore.getInstance(app).getFilePath(ConfigurationType.RB.getFileName()));
        JSONObject config = new JSONObject(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        config.getJSONObject("config").put("cloud_upload_enabled", true);
        Files.write(stored.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        Locator.from(app).register(ConfigurationProvider.class, new ConfigurationRepository(app, new ContextConfigLoader(app)));
    }

    /**
     * The intent that the reading screen's button of this action builds (MailViewFragment: replyToSender, forwardMail,
     * redirectMail) for the letter of this subject, opened from its row in the mail list.
     */
    private static Intent fromLetter(SlideStackActivity mailList, String subject, int action) throws Exception {
        click(Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), subject)));
        Intent read = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HeaderInfo letter = read.getParcelableExtra("extra_mail_header_info");
        Intent intent = WriteActivity.createIntentForAction(mailList.getString(action));
        intent.putExtra("extra_smart_reply_params", (Parcelable) new SmartReplyFragmentParams.Builder().build());
        intent.putExtra("extra_new_mail_params", (Parcelable) new NewMailParameters.Builder().setHeaderInfo(letter).build());
        return intent;
    }

    /**
     * The file attached as a user picks it in another app: the write screen's picker asks the system for content
     * (GET_CONTENT), whose answer is the file's uri; its row shows on the screen.
     */
    private static void attachPicked(WriteActivity write, File file) throws Exception {
        write.findViewById(R.id.add_attach_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) write.getSupportFragmentManager().findFragmentByTag("PICKER_DIALOG");
        click(Screens.findText(picker.getDialog().getWindow().getDecorView(), write.getString(R.string.mapp_attach_select_from_another_app)));
        ShadowActivity.IntentForResult getContent = Screens.waitFor(() -> shadowOf(write).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.intent.getAction());
        shadowOf(write).receiveResult(getContent.intent, Activity.RESULT_OK, new Intent().setData(MailFileProvider.getUri(write, file)));
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        Screens.waitFor(() -> Screens.findText(write.getWindow().getDecorView(), name));
    }

    /**
     * The write screen that answers the intent, once it is filled from the letter.
     */
    private static WriteActivity open(Intent intent) throws Exception {
        WriteActivity write = (WriteActivity) Screens.start(intent);
        Screens.waitFor(() -> ((EditText) write.findViewById(R.id.subject)).getText().length() > 0);
        return write;
    }

    /**
     * A tap on the view's row: the nearest view that takes clicks.
     */
    private static void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen's window shown and focused, as the system makes the top screen's (Robolectric leaves its windows
     * without either): a field shows its drop-down of offers then.
     */
    private static void focus(Activity activity) {
        ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the text into the field as the keyboard does: a recipients field into its input.
     */
    public static void type(Activity activity, int field, String text) {
        View view = activity.findViewById(field);
        EditText input = view instanceof CompoundLetterView ? ((CompoundLetterView) view).getInputView() : (EditText) view;
        input.requestFocus();
        for (char c : text.toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the letter has reached the user's inbox and left alice's outbox; it arrived once.
     */
    private void waitForSent(String login, String subject) throws Exception {
        Screens.waitFor(() -> count(login, 0, subject) > 0 && MailContentProvider.<SendMessagePersistParamsImpl, Long>getDao(
                RuntimeEnvironment.getApplication(), SendMessagePersistParamsImpl.class).queryForAll().isEmpty());
        assertEquals(1, count(login, 0, subject));
    }

    /**
     * How many letters with this subject the user's folder holds on the server.
     */
    private int count(String login, long folder, String subject) throws Exception {
        JSONArray letters = new JSONObject(SignedIn.call("/api/v1/messages/status?folder=" + folder + "&token="
                + token(login), null)).getJSONObject("body").getJSONArray("messages");
        int count = 0;
        for (int i = 0; i < letters.length(); i++) {
            if (subject.equals(letters.getJSONObject(i).getJSONObject("base_message").getString("subject"))) {
                count++;
            }
        }
        return count;
    }

    private String token(String login) throws Exception {
        if (!tokens.containsKey(login)) {
            tokens.put(login, SignedIn.token(login));
        }
        return tokens.get(login);
    }

    /**
     * The letter with this subject in the user's folder, with its body and attachments, as the server gives it.
     */
    private JSONObject letter(String login, long folder, String subject) throws Exception {
        String id = SignedIn.serverLetter(login, folder, subject).getString("id");
        return new JSONObject(SignedIn.call("/api/v1/messages/message?id=" + id + "&token=" + token(login), null))
                .getJSONObject("body");
    }
}
