/*
 * Checks under Robolectric that the app's intents open the intended activities. The first test
 * asks the package manager for each custom action string and needs no server. The other tests log
 * in against the StandInServer rule, then start an intent or tap a menu item and inspect the
 * screen that opens. Each server-backed test calls pointAppAt before Screens.logIn, so that the
 * login goes to that server.
 */
package ru.pelraro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.CommonReadActivity;
import ru.pelraro.ui.NewFilterActivity;
import ru.pelraro.ui.ReadThreadMailsActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.ThreadMessagesActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.ui.readmail.ReadSearchActivity;
import ru.pelraro.ui.readmail.ReadThreadFirstMailActivity;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.writemail.DraftActivity;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.ui.writemail.ForwardActivity;
import ru.pelraro.ui.writemail.FromShortcutToMyselfMailActivity;
import ru.pelraro.ui.writemail.RedirectActivity;
import ru.pelraro.ui.writemail.ReplyActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;

/**
 * The app's screens open from the intents the app starts, as the system resolves them through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own
     * StandInServer built from these names.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    /**
     * Each action the app builds its own intents from is answered by the screen that reads it.
     */
    @Test
    public void eachActionOfTheAppIsAnsweredByItsScreen() {
        // Keys are string resource ids, so the action text comes from the app's own resources.
        // LinkedHashMap keeps the listed order, so the checks run in that order. Several actions
        // map to the same activity. Each key appears once, because a repeated key would overwrite
        // the earlier expectation.
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(R.string.action_new_mail, WriteActivity.class);
        screens.put(R.string.action_new_mail_photo, WriteActivity.class);
        screens.put(R.string.action_new_mail_with_sticker, WriteActivity.class);
        screens.put(R.string.action_reply, ReplyActivity.class);
        screens.put(R.string.action_forward, ForwardActivity.class);
        screens.put(R.string.action_redirect, RedirectActivity.class);
        screens.put(R.string.action_draft, DraftActivity.class);
        screens.put(R.string.action_feedback, FeedbackActivity.class);
        screens.put(R.string.action_filled_from_shortcut, FromShortcutToMyselfMailActivity.class);
        screens.put(R.string.action_add_filter, NewFilterActivity.class);
        screens.put(R.string.action_edit_filter, NewFilterActivity.class);
        screens.put(R.string.action_read_common_message, CommonReadActivity.class);
        screens.put(R.string.action_read_ordinal_message, ReadRegularActivity.class);
        screens.put(R.string.action_read_search_message, ReadSearchActivity.class);
        screens.put(R.string.action_read_thread_message, ReadThreadMailsActivity.class);
        screens.put(R.string.action_read_first_thread_message, ReadThreadFirstMailActivity.class);
        screens.put(R.string.action_view_thread, ThreadMessagesActivity.class);
        screens.put(R.string.action_show_push_message, ReadRegularActivity.class);
        screens.put(R.string.action_show_push_thread_message, ThreadMessagesActivity.class);
        screens.put(R.string.action_show_push_message_in_folder, SlideStackActivity.class);
        screens.put(R.string.action_open_inbox_folder, SlideStackActivity.class);
        screens.put(R.string.action_open_messages_folder, SlideStackActivity.class);
        screens.put(R.string.action_open_meta_thread_folder, SlideStackActivity.class);
        // Robolectric builds this application's package manager from the app's manifest, and the
        // resolution below runs against that package manager.
        Context app = RuntimeEnvironment.getApplication();
        for (Map.Entry<Integer, Class<? extends Activity>> screen : screens.entrySet()) {
            String action = app.getString(screen.getKey());
            // The intent carries only an action, with no data or type, so a filter that demands
            // data would not match. MATCH_DEFAULT_ONLY keeps only filters with the DEFAULT
            // category, which implicit startActivity calls need, so an action declared without
            // DEFAULT resolves to null here.
            ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
            // The action string is the assertion message, so a failure names the action. The null
            // check comes first so that the next line never dereferences a missing ResolveInfo.
            assertNotNull(action, info);
            // ResolveInfo holds the activity's class name as a string, so the names are compared
            // rather than the classes.
            assertEquals(action, screen.getValue().getName(), info.activityInfo.name);
        }
    }

    @Test
    public void theMailListsNewLetterItemOpensTheWriteScreen() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");

        // The shadow calls the activity's options-item handling for this id as a tap would,
        // without any layout or touch events.
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);

        Screens.next(WriteActivity.class);
    }

    @Test
    public void aMailtoLinkOpensTheWriteScreenWithItsAddress() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        Screens.logIn("alice@example.com", "alice-pass");

        // Only the implicit VIEW intent with the mailto uri picks the screen, so this checks that
        // SharingActivity's filter, not WriteActivity's, answers mailto links.
        Activity compose = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@example.com?subject=Hello")));

        // Exact class equality, so a subclass of SharingActivity answering instead would also
        // fail.
        assertEquals(SharingActivity.class, compose.getClass());
        // The subject field is read through Screens.waitFor, which hands back the view the lambda
        // finds. The assertions below depend on the screen having finished building its fields.
        EditText subject = Screens.waitFor(() -> compose.findViewById(R.id.subject));
        assertEquals("Hello", subject.getText().toString());
        // getEmails must equal a one-element list, so a second or empty recipient fails. Example:
        // the uri's address part is the only address expected.
        assertEquals(Collections.singletonList("bob@example.com"), ((CompoundLetterView) compose.findViewById(R.id.to)).getEmails());
    }

    /**
     * An ampersand written encoded in a mailto link's subject stays in the subject, which is decoded once.
     */
    @Test
    public void aMailtoLinksEncodedAmpersandStaysInItsSubject() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        Screens.logIn("alice@example.com", "alice-pass");

        // In the encoded query, %20 is a space and %26 a literal ampersand. Decoded once, the
        // value is "Tom & Jerry". Splitting the query on '&' after decoding would instead cut the
        // subject to "Tom ".
        Activity compose = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@example.com?subject=Tom%20%26%20Jerry")));

        EditText subject = Screens.waitFor(() -> compose.findViewById(R.id.subject));
        assertEquals("Tom & Jerry", subject.getText().toString());
    }

    /**
     * The feedback letter tells the support team the app's version, which the manifest gives.
     */
    @Test
    public void theFeedbackLetterCarriesTheAppsVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        Screens.logIn("alice@example.com", "alice-pass");

        // The same custom action string the first test resolves starts FeedbackActivity here, so
        // the manifest lookup is exercised end to end.
        Activity feedback = Screens.start(new Intent(app.getString(R.string.action_feedback)));

        EditText body = Screens.waitFor(() -> feedback.findViewById(R.id.mailbox_create_new_body));
        // The whole body is the assertion message, so a failure shows what the letter held.
        // contains() lets other text surround the version line.
        assertTrue(body.getText().toString(), body.getText().toString().contains("App version: 1.0"));
    }
}
