/*
 * Drives the mail list screen under Robolectric to check the plates shown at the top of the list,
 * from how they look to what their buttons do. Each test takes one of two paths. Either it runs
 * the app's configuration check against the server (withTheServersPlates), or it stores a
 * configuration holding one plate (withThePlate). Then it logs in through logInAndDoTheTutorial
 * and opens the app again until the plate shows. Buttons are tapped by their text. The checks read
 * the plate view that plate() finds, the server's state through SignedIn calls, and the intents
 * recorded by the shadow application. The main looper is idled before asserting that no plate is
 * shown, so any posted hiding has run.
 */
package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.tutorial.AvatarParams;

/**
 * The plates at the top of the mail list, as a new user meets them from the start: the permission plates from the
 * fifth launch, the threads offer and the custom meta threads plate of the stand-in server's configuration, on a good
 * connection, once the edit mode tutorial of the first list is done. A plate of a day keeps the others away until the
 * next day (its LastPlateRule), so each case starts with a new user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MailListPlatesTest {

    /**
     * The account that logs in and whose server state the tests check.
     */
    private static final String ALICE = "alice@example.com";

    @Rule
    public StandInServer server = new StandInServer("auth", "bonus", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    private Context app;

    /**
     * On a good connection, which the plates' show rules want (the device's measure, which the test_signal_quality
     * preference gives).
     */
    @Before
    public void pointTheAppAtTheServer() {
        // RuntimeEnvironment.getApplication is the Robolectric application, which the other
        // helpers here also use for its context and shadows.
        app = RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        // commit() writes the preference synchronously, so it is in place before any screen is
        // started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("test_signal_quality", "EXCELLENT").commit();
    }

    /**
     * The app starts with its hosts at the server: its configuration check, with the server's plates.
     */
    private void withTheServersPlates() throws Exception {
        // The wait asks for exactly two plates in the loaded configuration, and the tests that use
        // the server's plates need both of them present before the login.
        InitConfigurationRepoManager.getManager(app).startCheck();
        Screens.waitFor(() -> ConfigurationProvider.getProvider(app).getConfiguration().getPlates().size() == 2);
    }

    /**
     * Cancel on the storage plate keeps it away, also when the app is opened again; it shows its text and
     * buttons, and no empty title.
     */
    @Test
    public void cancelKeepsThePlateAway() throws Exception {
        withTheServersPlates();
        // untilAPlateShows asserts that the text is absent on earlier launches and waits for it on
        // the fifth.
        SlideStackActivity mailList = untilAPlateShows(app.getString(R.string.permission_external_storage_plate));
        // Passing a null title makes assertPlateShows require that the title view is not shown.
        assertPlateShows(mailList, null, app.getString(R.string.permission_external_storage_plate),
                app.getString(R.string.enable), app.getString(R.string.cancel));

        Screens.tap(list(mailList), app.getString(R.string.cancel));

        // The first check is on the same list right after the tap; the second is on a new launch,
        // so the dismissal must have been stored.
        assertNoPlate(mailList);
        assertNoPlate(reopen());
    }

    /**
     * The close button on the storage plate keeps it away, also when the app is opened again.
     */
    @Test
    public void closeKeepsThePlateAway() throws Exception {
        withTheServersPlates();
        SlideStackActivity mailList = untilAPlateShows(app.getString(R.string.permission_external_storage_plate));

        // The close button is found inside the plate view rather than tapped by text, and the
        // looper is idled so that the click's posted work has run.
        plate(mailList).findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNoPlate(mailList);
        assertNoPlate(reopen());
    }

    /**
     * With the permissions granted the threads offer comes (from the fifth launch, as the permission plates); its
     * Enable turns threads on, on the server too (the thread helper's state, shown), so they stay on when the app is
     * started again, and the offer does not come back.
     */
    @Test
    public void theThreadsOfferTurnsThreadsOnAndDoesNotComeBack() throws Exception {
        withTheServersPlates();
        // Both permissions are granted before the login, so neither permission plate is due and
        // the threads offer is the plate that the fifth launch is waited for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        SlideStackActivity mailList = untilAPlateShows(app.getString(R.string.enable_threads_plate_text));
        assertPlateShows(mailList, null, app.getString(R.string.enable_threads_plate_text),
                app.getString(R.string.enable), app.getString(R.string.cancel));

        Screens.tap(list(mailList), app.getString(R.string.enable));

        // The local setting is waited for first, then the plate's removal, then the server's
        // helper entry.
        Screens.waitFor(() -> ThreadPreferenceActivity.isThreadsEnabled(app, ALICE));
        assertNoPlate(mailList);
        // serverHelper is polled until the server holds the thread helper's entry, found by
        // HelperType.THREAD_HELPER's index. Its state must be true and its show_count 1.
        JSONObject helper = Screens.waitFor(() -> SignedIn.serverHelper(ALICE, HelperType.THREAD_HELPER.getIndex()));
        assertTrue(helper.getBoolean("state"));
        assertEquals(1, helper.getInt("show_count"));
        // startAgain starts the app afresh. The trailing space in the log check matches the
        // request path exactly, so a longer path such as /api/v1/helpers/x would not count.
        assertNoPlate(startAgain());
        assertTrue(server.log().contains("GET /api/v1/helpers "));
        // After the fresh start the threads setting is still on for the account.
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, ALICE));
    }

    /**
     * With threads on, the custom plate of the configuration offers meta threads, its text in the configuration's
     * size: its Turn on button turns them on, on the server too (the user's meta_threads), so they stay on when the
     * app is started again, and the plate does not come back.
     */
    @Test
    public void theCustomPlatesTurnOnButtonTurnsMetaThreadsOn() throws Exception {
        withTheServersPlates();
        // withThreadsOn returns the reopened list on which the "Meta threads" plate has already
        // appeared.
        SlideStackActivity mailList = withThreadsOn();
        assertPlateShows(mailList, "Meta threads", "Letters of social networks and shops in one row each",
                "Turn on", "Later");
        // 15sp is converted to pixels with the display's metrics. With xxhdpi's density of 3 and a
        // font scale of 1 this is 45 pixels, and the 0.01 delta absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, app.getResources().getDisplayMetrics()),
                ((TextView) plate(mailList).findViewById(R.id.plate_text)).getTextSize(), 0.01f);

        Screens.tap(list(mailList), "Turn on");

        Screens.waitFor(() -> ThreadPreferenceActivity.isMetaThreadsEnabled(app, new MailboxProfile(ALICE)));
        assertNoPlate(mailList);
        // The user record is fetched straight from the server with the account's token, and
        // body.meta_threads must be true.
        assertTrue(new JSONObject(SignedIn.call("/api/v1/user?token=" + SignedIn.token(ALICE), null))
                .getJSONObject("body").getBoolean("meta_threads"));
        assertNoPlate(startAgain());
        // The trailing space again pins the logged path to /api/v1/user exactly.
        assertTrue(server.log().contains("GET /api/v1/user "));
        assertTrue(ThreadPreferenceActivity.isMetaThreadsEnabled(app, new MailboxProfile(ALICE)));
    }

    /**
     * The custom plate's Later button (its postpone action) hides it, also when the app is opened again; meta
     * threads stay off.
     */
    @Test
    public void theCustomPlatesLaterButtonPostponesIt() throws Exception {
        withTheServersPlates();
        SlideStackActivity mailList = withThreadsOn();

        // "Later" is the postpone button that custom() places first among the buttons.
        Screens.tap(list(mailList), "Later");

        assertNoPlate(mailList);
        assertNoPlate(reopen());
        // Postponing must not switch meta threads on.
        assertFalse(ThreadPreferenceActivity.isMetaThreadsEnabled(app, new MailboxProfile(ALICE)));
    }

    /**
     * A popup plate comes as a bottom sheet with its title and text; its url button opens the page in the
     * browser, and the sheet closes.
     */
    @Test
    public void aPopupPlatesUrlButtonOpensThePage() throws Exception {
        // The location message_list_popup makes the plate a dialog instead of a row of the list,
        // so it is looked for among the dialogs.
        withThePlate(custom("new_look", "message_list_popup", "A new look", "See what changed in the list",
                button("See it", "url", new JSONObject().put("url", "https://example.com/new-look"))));
        // The lambda yields the latest dialog only while it exists and is showing, and null
        // otherwise.
        Dialog sheet = Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        // The title, text and button are searched in the dialog's decor view, not in the list.
        View window = sheet.getWindow().getDecorView();
        assertEquals("A new look", ((TextView) window.findViewById(R.id.plate_title)).getText().toString());
        assertEquals("See what changed in the list", ((TextView) window.findViewById(R.id.plate_text)).getText().toString());

        Screens.tap(window, "See it");

        // The next activity the application started is the one the url button fired, and its data
        // must be the payload's url.
        Intent page = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Uri.parse("https://example.com/new-look"), page.getData());
        // The sheet must be closed by the time the page has started.
        assertFalse(sheet.isShowing());
    }

    /**
     * An intent button starts its intent: a letter to the support team on the write screen.
     */
    @Test
    public void anIntentButtonStartsItsIntent() throws Exception {
        // The intent payload is an object with an action and a uri, and the started intent must
        // carry both.
        SlideStackActivity mailList = withThePlate(custom("support", "message_list_header", "Questions?",
                "Write to the support team", button("Write", "android-intent", new JSONObject().put("intent",
                        new JSONObject().put("action", Intent.ACTION_SENDTO).put("uri", "mailto:support@example.com")))));

        Screens.tap(list(mailList), "Write");

        Intent letter = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, letter.getAction());
        assertEquals(Uri.parse("mailto:support@example.com"), letter.getData());
        // Screens.start must give an activity for the intent, so the app can handle it.
        assertNotNull(Screens.start(letter));
        assertNoPlate(mailList);
    }

    /**
     * A mark all as read button asks first; confirmed, the inbox's letters are read on the server.
     */
    @Test
    public void aMarkAllAsReadButtonMarksTheInboxRead() throws Exception {
        // The action payload mark_all_as_read makes the tap open a confirmation first.
        SlideStackActivity mailList = withThePlate(custom("read_all", "message_list_header", "All read?",
                "Mark the letters of the inbox read", button("Mark read", "action",
                        new JSONObject().put("action", "mark_all_as_read"))));

        Screens.tap(list(mailList), "Mark read");
        // The confirmation is a DialogFragment found by its tag, and it is waited for until it is
        // attached.
        DialogFragment confirmation = Screens.waitFor(() ->
                (DialogFragment) mailList.getSupportFragmentManager().findFragmentByTag("mark_all_as_read_confirm"));
        // android.R.id.button1 is the alert dialog's positive button, so this confirms the action.
        confirmation.getDialog().getWindow().getDecorView().findViewById(android.R.id.button1).performClick();

        // Pending jobs are run on every poll because the read marks reach the server through them.
        // "Note 1" is one of the letters sent by logInAndDoTheTutorial.
        Screens.waitFor(() -> {
            ScheduledJobs.runPending(app);
            return !SignedIn.serverLetter(ALICE, 0, "Note 1").getJSONObject("flags").getBoolean("unread")
                    && !SignedIn.serverLetter(ALICE, 0, "Lunch on Friday?").getJSONObject("flags").getBoolean("unread");
        });
        assertNoPlate(mailList);
    }

    /**
     * The rate plate asks whether the app pleases; a yes asks for a rating, which opens the app's store page.
     */
    @Test
    public void theRatePlatesYesLeadsToTheStorePage() throws Exception {
        // A plate given only by its id uses the app's own content for that type, and withThePlate
        // adds the rule.
        SlideStackActivity mailList = withThePlate(new JSONObject().put("id", "rate_app"));
        assertPlateShows(mailList, null, app.getString(R.string.enjoying_template), app.getString(R.string.rate_app_yeah),
                app.getString(R.string.rate_app_not_really));

        // The first answer replaces the text and buttons in the same plate view with a second
        // step, which is checked like a new plate.
        Screens.tap(list(mailList), app.getString(R.string.rate_app_yeah));
        assertPlateShows(mailList, null, app.getString(R.string.rate_app_sec_step_like_message),
                app.getString(R.string.rate_app_sec_step_like_btn_ok), app.getString(R.string.rate_app_sec_step_like_btn_cancel));
        Screens.tap(list(mailList), app.getString(R.string.rate_app_sec_step_like_btn_ok));

        Intent store = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The store intent's data must be the page for the app's package id, com.my.mail.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.my.mail"), store.getData());
        assertNoPlate(mailList);
    }

    /**
     * A no on the rate plate asks for feedback, which opens the feedback screen.
     */
    @Test
    public void theRatePlatesNoLeadsToTheFeedback() throws Exception {
        SlideStackActivity mailList = withThePlate(new JSONObject().put("id", "rate_app"));

        Screens.tap(list(mailList), app.getString(R.string.rate_app_not_really));
        assertPlateShows(mailList, null, app.getString(R.string.rate_app_sec_step_dislike_message),
                app.getString(R.string.rate_app_sec_step_dislike_btn_ok),
                app.getString(R.string.rate_app_sec_step_dislike_btn_cancel));
        Screens.tap(list(mailList), app.getString(R.string.rate_app_sec_step_dislike_btn_ok));

        Intent feedback = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The feedback screen is reached by an intent whose action is the action_feedback string
        // resource.
        assertEquals(app.getString(R.string.action_feedback), feedback.getAction());
        assertNotNull(Screens.start(feedback));
        assertNoPlate(mailList);
    }

    /**
     * With a Google account on the device that has no mailbox in the app, the add mailbox plate offers it: the
     * login screen opens for it.
     */
    @Test
    public void theAddMailboxPlateOpensTheLoginOfTheDevicesAccount() throws Exception {
        // The shadow AccountManager is given a device account of type com.google, which no mailbox
        // in the app matches.
        shadowOf(AccountManager.get(app)).addAccount(new Account("greta@gmail.com", "com.google"));
        SlideStackActivity mailList = withThePlate(new JSONObject().put("id", "add_mailbox"));
        assertPlateShows(mailList, null, app.getString(R.string.add_mailbox_plate_text),
                app.getString(R.string.add_mailbox_plate_button), app.getString(R.string.cancel));

        Screens.tap(list(mailList), app.getString(R.string.add_mailbox_plate_button));

        // The list asks for the login screen, which is then started, and the device account's
        // address must appear on it.
        Activity login = Screens.start(Screens.waitFor(() -> Screens.loginScreenAsked(mailList)));
        assertNotNull(Screens.findText(login.getWindow().getDecorView(), "greta@gmail.com"));
        assertNoPlate(mailList);
    }

    /**
     * The app's stored configuration has this one plate, until its action (a plate needs a rule of its own); alice
     * logs in, does her tutorial and opens the app again: its list shows the plate.
     */
    private SlideStackActivity withThePlate(JSONObject plate) throws Exception {
        // The same rule is added to every plate passed in, so callers build plates without rules.
        plate.put("rules", new JSONArray().put(new JSONObject().put("action", "action").put("period", "ever").put("max", 0)));
        // The configuration is stored before the login, so the app holds it from its first list
        // onward.
        LoginScreen.configure("promo", new JSONObject().put("plates", new JSONArray().put(plate)));
        logInAndDoTheTutorial();
        // The first list is busy with the tutorial, so the plate is looked for on the list of the
        // next launch.
        return reopen();
    }

    /**
     * A custom plate with its title and text, a Later button that postpones it and this one.
     */
    private static JSONObject custom(String id, String location, String title, String text, JSONObject action)
            throws Exception {
        // The title is black and the content grey. As assertPlateShows checks, the second button's
        // text lands in enable_button and Later's in cancel_btn.
        return new JSONObject().put("id", id).put("type", "custom").put("location", location)
                .put("texts", new JSONArray()
                        .put(new JSONObject().put("type", "title").put("text", title).put("text_color", "#000000"))
                        .put(new JSONObject().put("type", "content").put("text", text).put("text_color", "#666666")))
                .put("buttons", new JSONArray()
                        .put(button("Later", "action", new JSONObject().put("action", "postpone")))
                        .put(action));
    }

    private static JSONObject button(String title, String type, JSONObject payload) throws Exception {
        // Every button gets the same fill and text colours; only its title, action type and
        // payload vary.
        return new JSONObject().put("title", title).put("action_type", type).put("payload", payload)
                .put("fill_color", "#005FF9").put("text_color", "#FFFFFF");
    }

    /**
     * Alice logged in, her tutorial done, threads turned on for her on the settings screen: the list shows the
     * custom plate.
     */
    private SlideStackActivity withThreadsOn() throws Exception {
        SlideStackActivity mailList = logInAndDoTheTutorial();
        // The cast fixes findViewById's generic result to View, so performClick can be called on
        // what waitFor returns.
        Screens.waitFor(() -> (View) mailList.findViewById(R.id.open_settings_screen_btn)).performClick();
        SettingsActivity settings = Screens.next(SettingsActivity.class);
        tapRow(settings, "threads");
        // The preference key is built per profile by getThreadPreferenceKey, so the row toggled is
        // the one for this account.
        tapRow(Screens.next(ThreadPreferenceActivity.class),
                ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile(ALICE)));
        SlideStackActivity reopened = reopen();
        // The custom plate appears only on a later launch, so the reopened list is polled for its
        // text.
        Screens.waitFor(() -> Screens.findText(list(reopened), "Meta threads"));
        return reopened;
    }

    /**
     * Alice logs in and does her tutorial; the app is opened again up to its fifth launch, whose list shows a plate
     * with this text.
     */
    private SlideStackActivity untilAPlateShows(String text) throws Exception {
        SlideStackActivity mailList = logInAndDoTheTutorial();
        // There are four reopens, and each list is checked for no plate before the next launch.
        // After the loop, mailList is the list of the fifth launch.
        for (int launch = 2; launch <= 5; launch++) {
            assertNull("a plate at launch " + launch, Screens.findText(list(mailList), text));
            mailList = reopen();
        }
        // An effectively final copy is needed for the lambda, since mailList is reassigned in the
        // loop.
        SlideStackActivity shown = mailList;
        Screens.waitFor(() -> Screens.findText(list(shown), text));
        return shown;
    }

    /**
     * Alice, with three letters more from bob, logs in: her first list shows the edit mode tutorial (the plates wait
     * for it), which she taps through on the avatar it points at.
     */
    private SlideStackActivity logInAndDoTheTutorial() throws Exception {
        // Bob's token is used to send three letters, Note 1 to Note 3, to ALICE through the send
        // API. The address is URL-encoded into the form body. These are the letters the mark all
        // as read test later checks.
        String token = SignedIn.token("bob@example.com");
        for (int i = 1; i <= 3; i++) {
            SignedIn.call("/api/v1/messages/send?email=bob@example.com&token=" + token, "to="
                    + URLEncoder.encode(ALICE, "UTF-8") + "&subject=Note+" + i + "&body.text=Note&priority=3&send_date=0");
        }
        SlideStackActivity mailList = Screens.logIn(ALICE, "alice-pass");
        // The tutorial fragment is found by its tag once the first list has added it.
        Fragment tutorial = Screens.waitFor(() ->
                mailList.getSupportFragmentManager().findFragmentByTag("EDIT_MODE_TUTORIAL"));
        // The tutorial's arguments carry AvatarParams, which give the avatar's location and size.
        AvatarParams avatar = tutorial.getArguments().getParcelable("avatar_params");
        int radius = avatar.getAvatarsSize().getRadius(mailList);
        // The fragment's view may not exist yet, so the lambda yields null until it does.
        View view = Screens.waitFor(() -> tutorial.getView() == null ? null
                : tutorial.getView().findViewById(R.id.tutorial_view));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP is dispatched at the avatar's location, offset by the radius on both
        // axes.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                avatar.getLocation().x + radius, avatar.getLocation().y + radius, 0));
        // The tutorial counts as done only once its fragment has been removed.
        Screens.waitFor(() -> mailList.getSupportFragmentManager().findFragmentByTag("EDIT_MODE_TUTORIAL") == null);
        return mailList;
    }

    /**
     * The app opened again from the launcher, its list shown.
     */
    private SlideStackActivity reopen() throws Exception {
        // The launch intent comes from the package manager, as a launcher would get it, and
        // Screens.next takes the list activity it started.
        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        SlideStackActivity mailList = Screens.next(SlideStackActivity.class);
        // A list counts as shown once an inbox letter's subject appears in it.
        Screens.waitFor(() -> Screens.findText(list(mailList), "Lunch on Friday?"));
        return mailList;
    }

    /**
     * The app started again, its list shown.
     */
    private SlideStackActivity startAgain() throws Exception {
        // Screens.startAgain starts the app afresh instead of going through the launch intent as
        // reopen does.
        SlideStackActivity mailList = Screens.startAgain();
        Screens.waitFor(() -> Screens.findText(list(mailList), "Lunch on Friday?"));
        return mailList;
    }

    /**
     * The plate shows its title (none for a plate of a type: no empty one is shown), its text and its buttons.
     */
    private static void assertPlateShows(Activity mailList, String title, String text, String action, String dismiss) {
        View plate = plate(mailList);
        TextView titleView = plate.findViewById(R.id.plate_title);
        // isShown is false when the view or any ancestor is hidden, so a title view that exists
        // but is hidden passes.
        if (title == null) {
            assertFalse(titleView.isShown());
        } else {
            assertEquals(title, titleView.getText().toString());
        }
        assertEquals(text, ((TextView) plate.findViewById(R.id.plate_text)).getText().toString());
        // The action button's text is read from enable_button and the dismiss button's from
        // cancel_btn.
        assertEquals(action, ((TextView) plate.findViewById(R.id.enable_button)).getText().toString());
        assertEquals(dismiss, ((TextView) plate.findViewById(R.id.cancel_btn)).getText().toString());
    }

    private static void assertNoPlate(SlideStackActivity mailList) {
        // The looper is idled so that any posted hiding of the plate has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(plate(mailList));
    }

    /**
     * The plate shown at the top of the list, or null.
     */
    private static View plate(Activity mailList) {
        // The plate is the parent of the first plate_text view in the list. A missing or hidden
        // text means there is no plate, and lookups such as close_button search that parent.
        View text = list(mailList).findViewById(R.id.plate_text);
        return text == null || !text.isShown() ? null : (View) text.getParent();
    }

    private static RecyclerView list(Activity mailList) {
        // recycler_view is the list that plates and letters are searched in.
        return mailList.findViewById(R.id.recycler_view);
    }

    /**
     * Taps the row of the preference with this key.
     */
    private static void tapRow(PreferenceActivity screen, String key) {
        // Each adapter item that is a Preference is matched by its key. The first match is clicked
        // with the row view from adapter.getView, and the looper is idled.
        ListView rows = screen.getListView();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                rows.performItemClick(adapter.getView(i, null, rows), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row fails with an AssertionError that names the key.
        throw new AssertionError("no row " + key);
    }
}
