/*
 * Turns threads on in the settings for the test account and checks what its mail list then shows.
 * @Before logs in, keeps the inbox activity and taps the account's thread preference. The tests
 * then look at that same inbox: the two related letters grouped into one row with a count, the
 * Social meta thread row and the folder it opens, going back to the inbox, the inbox reopened
 * several times, and the setting kept on the server through a restart. Rows are found among the
 * RecyclerView's attached children.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Instant;

import org.json.JSONObject;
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
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.DateFormatter;

/**
 * Threads turned on for the account on the settings screen's threads row: bob's mail list groups alice's two
 * letters into one thread, and shows his Social folder (a meta thread folder of the configuration, his server
 * settings have meta threads on) as one row, which opens the folder, back from which the inbox shows itself again; each
 * once, however often the inbox opens again.
 * The switch turns them on on the server too, so they stay on when the app is started again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadsSettingsTest {

    /**
     * This server also runs the "avatar" service, unlike the other settings tests.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb", "avatar");

    /**
     * The inbox opened by the login. Every test watches this same activity, which stays below the
     * settings screens.
     */
    private SlideStackActivity mailList;

    @Before
    public void turnThreadsOnInTheSettings() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        mailList = Screens.logIn("bob@example.com", "bob-pass");
        SettingsActivity settings = SettingsScreen.open(mailList);
        ThreadPreferenceActivity threads = SettingsScreen.openRow(settings, "threads", ThreadPreferenceActivity.class);
        // The key is built from the account's MailboxProfile so that it matches the preference the
        // screen created. A tap toggles the switch, and the tests rely on it ending up on.
        SettingsScreen.tap(threads, ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile("bob@example.com")));
    }

    /**
     * Alice's two letters are one row, the thread's, with its count.
     */
    @Test
    public void theListShowsAThreadOfTwoLetters() throws Exception {
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        // Waits for the thread row first, then for its counter view, because the row is bound
        // before its count is shown.
        TextView counter = Screens.waitFor(() -> {
            View row = row(list, "Re: Welcome");
            return row == null ? null : (TextView) row.findViewById(R.id.counter);
        });
        Screens.waitFor(() -> counter.isShown() && "2".contentEquals(counter.getText()));
        // No row shows the first letter's subject alone, since both letters sit in the thread row.
        assertNull(Screens.findText(list, "Welcome"));
    }

    /**
     * The inbox opened again from the sidebar, time after time, shows the thread and the Social row once each.
     */
    @Test
    public void theInboxOpenedAgainShowsEachThreadOnce() throws Exception {
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        RequestArbiter arbiter = RequestArbiter.getInstance(RuntimeEnvironment.getApplication());
        Screens.waitFor(() -> row(list, "Re: Welcome"));
        for (int i = 0; i < 3; i++) {
            // Each pick once the last load has ended: a pick while it runs joins it (an equal sync shares the run).
            Screens.waitFor(() -> !arbiter.hasPendingTasks());
            // Splitting on the endpoint gives a number that grows with each thread load logged. It
            // is only compared with the count after the pick.
            int loads = server.log().split("threads/status/smart").length;
            Screens.pickInSidebar(mailList, "Inbox");
            // Each round ends only when a new load has reached the server, so the next round
            // starts from a fresh list.
            Screens.waitFor(() -> server.log().split("threads/status/smart").length > loads);
        }
        // Exactly two children means the thread and Social rows were not duplicated by the
        // reloads.
        Screens.waitFor(() -> list.getChildCount() == 2 && row(list, "Social") != null && row(list, "Re: Welcome") != null);
    }

    /**
     * The switch turns threads on on the server too (the thread helper's state): the app started again, which takes
     * up the server's states, shows them on.
     */
    @Test
    public void threadsAreOnOnTheServerAndAfterTheAppStartsAgain() throws Exception {
        Screens.waitFor(() -> {
            // serverHelper returns null until the server has the helper, and the wait keeps
            // polling until its state is true.
            JSONObject helper = SignedIn.serverHelper("bob@example.com", HelperType.THREAD_HELPER.getIndex());
            return helper != null && helper.getBoolean("state");
        });

        SlideStackActivity again = Screens.startAgain();
        // The restarted app asked the server for its helpers, which is where the switch's state
        // comes from.
        assertTrue(server.log().contains("GET /api/v1/helpers "));
        ThreadPreferenceActivity threads = SettingsScreen.openRow(SettingsScreen.open(again), "threads",
                ThreadPreferenceActivity.class);
        String key = ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile("bob@example.com"));
        assertTrue(((TwoStatePreference) threads.findPreference(key)).isChecked());
    }

    /**
     * A tap on the Social row opens the folder's list with its letter.
     */
    @Test
    public void aMetaThreadRowOpensItsFolder() throws Exception {
        Screens.tap(mailList.findViewById(R.id.recycler_view), "Social");

        // The folder opens as a new SlideStackActivity on top of the inbox.
        SlideStackActivity folder = Screens.next(SlideStackActivity.class);
        assertNotNull(Screens.waitFor(() -> Screens.findText(folder.findViewById(R.id.recycler_view),
                "Carol tagged you in a photo")));
    }

    /**
     * Back from the Social folder's list: the inbox below shows its own rows under its own title again.
     */
    @Test
    public void backFromAMetaThreadFolderShowsTheInboxAgain() throws Exception {
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        Screens.tap(list, "Social");
        SlideStackActivity folder = Screens.next(SlideStackActivity.class);
        Screens.waitFor(() -> Screens.findText(folder.findViewById(R.id.recycler_view), "Carol tagged you in a photo"));

        Screens.back(folder);
        // Both rows are waited for because the inbox rebinds its list after going back.
        Screens.waitFor(() -> row(list, "Social") != null && row(list, "Re: Welcome") != null);
        // The folder's title must not stay on the inbox.
        assertEquals("Inbox", mailList.getTitle().toString());
    }

    /**
     * The Social row shows the date of its latest letter, as the letters' rows show theirs.
     */
    @Test
    public void aMetaThreadRowShowsItsLettersDate() throws Exception {
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        View social = Screens.waitFor(() -> row(list, "Social"));
        // The expected text is built with the same DateFormatter and context as the row, so the
        // formatting and locale match. The instant is the latest letter in the Social folder.
        assertEquals(DateFormatter.getInstance().formatDate(Instant.parse("2026-12-11T08:00:00Z").toEpochMilli(), mailList),
                ((TextView) social.findViewById(R.id.meta_date)).getText().toString());
    }

    /**
     * The list's row that shows the text.
     */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found. The
        // first match is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
