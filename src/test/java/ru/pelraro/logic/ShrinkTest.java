/*
 * Runs the database shrink from end to end on a signed-in app. Folders and the configuration load
 * first. The shrink switch is then turned on through the settings screen, and the resulting alarm
 * is sent by hand. The shrink counts as done once the filesystem identity of the database file
 * changes, and the surviving letters are counted after that. A second test checks that the switch
 * schedules and cancels the alarm.
 */
package ru.pelraro.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.preference.CheckBoxPreference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import com.j256.ormlite.dao.Dao;

import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.ConfigLoadObserver;
import ru.pelraro.utils.Locator;

/**
 * The database shrink: switched on in the settings, the shrink alarm's job copies the database
 * keeping the newest hundred letters of each folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ShrinkTest extends SignedIn {

    @Before
    public void loadTheConfiguration() throws Exception {
        // The folder list must be non-empty before the configuration is loaded. dataManager comes
        // from SignedIn.
        MainLooper.waitFor(30_000, () -> !dataManager.getFolders(new AccessCallBackHolder(null, null)).isEmpty());
        // the configuration as the app loads it from the server once the agreement is accepted
        ConfigLoadObserver config = Locator.from(app).locate(ConfigLoadObserver.class);
        config.onAgreementAccepted();
        MainLooper.waitFor(30_000, config::isConfigLoaded);
    }

    @Test
    public void keepsTheNewestHundredLettersOfAFolder() throws Exception {
        Dao<MailMessage, Integer> letters = MailContentProvider.getMailsDao(app);
        // This creates 105 letters in folder 0, with ids 2000 to 2104, each one minute newer than
        // the one before. Keeping the newest hundred leaves 2005 to 2104 and removes 2000 to 2004.
        for (int i = 0; i < 105; i++) {
            MailMessage letter = new MailMessage();
            letter.setId(String.valueOf(2000 + i));
            letter.setAccountName("alice@example.com");
            letter.setFolderId(0);
            letter.setSubject("Letter " + i);
            letter.setDate(new Date(1_700_000_000_000L + i * 60_000L));
            letters.create(letter);
        }

        // room on the partition for the copy the shrink makes
        ShadowStatFs.registerStats(app.getDatabasePath("mailbox.db"), 100_000, 100_000, 100_000);
        // The file key is read before the shrink, so the replacement file can be detected even
        // though the path stays the same.
        Object database = databaseFile();
        settingsShrink().setChecked(true);
        // Turning the switch on is what schedules the alarm. If it does not, the lookup returns
        // null and the assert fails.
        PendingIntent alarm = shrinkAlarm();
        assertNotNull(alarm);
        // Sending the pending intent delivers it to its receiver, as the alarm would when it went
        // off.
        alarm.send();
        // runPending is called again until it reports running at least one job, so the work the
        // receiver queued actually runs.
        MainLooper.waitFor(10_000, () -> ScheduledJobs.runPending(app) > 0);

        // the shrunk database stands in the old one's place
        MainLooper.waitFor(30_000, () -> databaseFile() != null && !database.equals(databaseFile()));
        // Reads every letter that remains once the replacement file is in place.
        List<String> ids = new ArrayList<>();
        for (MailMessage letter : MailContentProvider.getMailsDao(app).queryForAll()) {
            ids.add(letter.getId());
        }
        // Exactly 100 remain. Following the ids above, 2005 is the oldest letter kept and 2004 is
        // the newest letter removed.
        assertEquals(100, ids.size());
        assertTrue(ids.contains("2005"));
        assertFalse(ids.contains("2004"));
    }

    @Test
    public void switchingTheShrinkOffCancelsItsAlarm() throws Exception {
        // Each settingsShrink call sets up a new settings activity, so the one preference is kept
        // here for both changes.
        CheckBoxPreference shrink = settingsShrink();
        shrink.setChecked(true);
        assertNotNull(shrinkAlarm());
        // Unchecking must remove the alarm, so afterwards no scheduled operation targets the
        // shrink receiver.
        shrink.setChecked(false);
        assertNull(shrinkAlarm());
    }

    /**
     * The file that holds the mail database now (the shrink puts another in its place); null
     * while none stands at its path.
     */
    private Object databaseFile() {
        try {
            // The file key is the identity the filesystem gives a file, so a new file moved to the
            // same path yields a different key. A missing file makes readAttributes throw, and
            // that case returns null.
            return Files.readAttributes(app.getDatabasePath("mailbox.db").toPath(), BasicFileAttributes.class).fileKey();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The settings screen's switch of the shrink.
     */
    private CheckBoxPreference settingsShrink() {
        // setupActivity takes the activity through create, start and resume, so its preferences
        // exist before the lookup by key.
        return (CheckBoxPreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("db_shrink_alarm");
    }

    private PendingIntent shrinkAlarm() {
        // Scans every alarm the shadow AlarmManager holds and returns the first one whose saved
        // intent targets ShrinkAlarmReceiver. It returns null when there is none, which the
        // switching-off test relies on.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (ShrinkAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm.operation;
            }
        }
        return null;
    }
}
