/*
 * Checks the background fetch of new mail with no screen open. The configuration check is started
 * first, so the server's configuration schedules the polling job; the test waits for that job,
 * sends a letter to the account and runs pending jobs. It then polls the message table until the
 * letter's subject is stored.
 */
package ru.pelraro.sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.sync.PollLocalPushesJob;

/**
 * The background check for new mail: the periodic job that the server's configuration asks for
 * brings a letter that arrived meanwhile into the inbox, with no screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends SignedInTest {

    @Test
    public void theScheduledCheckBringsANewLetterIn() throws Exception {
        // The configuration check of the app's start, now answered by the server.
        InitConfigurationRepoManager.getManager(app).startCheck();
        // Pending jobs are looked up by the hash of the job's unique id, which matches how
        // pendingJob finds them.
        int id = new PollLocalPushesJob().getUniqueId().hashCode();
        // Waits up to 30 seconds for the job to be scheduled.
        MainLooper.waitFor(30_000, () -> pendingJob(id) != null);

        sendAs("bob@example.com", "alice@example.com", "News from Bob");
        // Runs the pending jobs now, so the check does not wait for its period.
        ScheduledJobs.runPending(app);

        // Success is the letter stored in the database by its subject ("theme"), not shown on any
        // screen.
        MainLooper.waitFor(30_000, () -> !MailContentProvider.<MailMessage, Object>getDao(app, MailMessage.class)
                .queryForEq("theme", "News from Bob").isEmpty());
    }
}
