/*
 * Turns pushes off and on from the settings screen and checks that each state reaches the push
 * server's log, then checks the filters screen. Each change waits for the previous settings sync
 * to end, both on the server's log and in the app's account record, because a change made while a
 * sync still runs is not sent on its own. Scheduled jobs are run inside every poll so that the job
 * sending the change gets to run.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.ui.fragments.settings.PushFilterSettingsActivity;
import ru.pelraro.ui.fragments.settings.PushSettingsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

/**
 * The push entry of the settings screen: after the first login the switch turns the pushes off and on again, and
 * the push server gets each state; the push filters list the social networks and services the server knows, and
 * the filters screen's own switch turns the pushes off as well.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    /**
     * A new server runs for each test, and each test points the app at it first.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    @Test
    public void afterTheFirstLoginPushesTurnOffAndOnAgain() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsScreen.open("alice@example.com", "alice-pass");
        PushSettingsActivity push = SettingsScreen.openRow(settings, "push", PushSettingsActivity.class);
        // Pushes are expected to be on straight after the first login.
        CompoundButton pushSwitch = (CompoundButton) push.findViewById(R.id.push_switch);
        assertTrue(pushSwitch.isChecked());
        // A change is sent once the settings sync before it has ended, as a user's next tap comes.
        waitForSettingsSynced();

        pushSwitch.performClick();
        // runPending is chained in with ">= 0" so that pending jobs run on every poll. Only the
        // start of the payload is matched, so other fields may follow "enabled".
        Screens.waitFor(() -> !pushSwitch.isChecked() && ScheduledJobs.runPending(push) >= 0 && server.log().contains("push settings of alice@example.com: {\"enabled\":false"));

        // Waits for the off state's sync to end before turning pushes on again, so the second
        // change does not join it.
        waitForSettingsSynced();
        pushSwitch.performClick();
        // The log already holds an enabled:true from the first sync, so the last true must come
        // after the last false. For example, true, false, true passes, while true, false does not.
        Screens.waitFor(() -> pushSwitch.isChecked() && ScheduledJobs.runPending(push) >= 0 && server.log().lastIndexOf("{\"enabled\":true")
                > server.log().lastIndexOf("{\"enabled\":false"));

        // The filters screen offers the social networks and services the server names.
        PushFilterSettingsActivity filters = SettingsScreen.openRow(push, "push_filtration_screen", PushFilterSettingsActivity.class);
        // The filters list is filled after the screen opens, so the first name is waited for, and
        // the second can then be checked at once.
        Screens.waitFor(() -> SettingsScreen.row(filters.getListView(), "Friends Network"));
        assertNotNull(SettingsScreen.row(filters.getListView(), "Coupon Shop"));
    }

    @Test
    public void theFiltersScreensSwitchTurnsPushesOff() throws Exception {
        // Same start as the first test, without the off and on steps.
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsScreen.open("alice@example.com", "alice-pass");
        PushSettingsActivity push = SettingsScreen.openRow(settings, "push", PushSettingsActivity.class);
        // Syncing first means the filters screen's switch sends its change on its own.
        waitForSettingsSynced();
        PushFilterSettingsActivity filters = SettingsScreen.openRow(push, "push_filtration_screen", PushFilterSettingsActivity.class);
        CompoundButton pushSwitch = (CompoundButton) filters.findViewById(R.id.push_switch);
        assertTrue(pushSwitch.isChecked());

        pushSwitch.performClick();
        // Pending jobs are run on every poll so the change from the filters screen is sent to the
        // server.
        Screens.waitFor(() -> ScheduledJobs.runPending(filters) >= 0 && server.log().contains("push settings of alice@example.com: {\"enabled\":false"));
    }

    /**
     * Until the push server has the account's settings, the app has marked them synced and the sync that sent them
     * has ended (a sync job still running takes no second start).
     */
    private void waitForSettingsSynced() throws Exception {
        // All three conditions are read again on every poll. The account is looked up by its login
        // and read straight away, so it must already exist after the login.
        Screens.waitFor(() -> server.log().contains("push settings of alice@example.com")
                && MailContentProvider.getAccountDao(RuntimeEnvironment.getApplication()).queryForId("alice@example.com")
                .isSettingsSynced() && !RequestArbiter.getInstance(RuntimeEnvironment.getApplication()).hasPendingTasks());
    }
}
