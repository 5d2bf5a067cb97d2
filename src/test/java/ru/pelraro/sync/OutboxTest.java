/*
 * Drives the outbox end to end: each test queues a letter as alice through Letters.send, then
 * polls the server's folders, the outbox table and the job scheduler through SignedInTest's
 * readers until the expected end state holds. The failure cases first bend the mail API host
 * preference, either to an address where no server answers or to a local HttpServer that answers
 * 503. They point the app back at the server before the second attempt runs, so only that attempt
 * can succeed. The @After step waits for the outbox's run, so no test starts while the previous
 * one is still sending.
 */
package ru.pelraro.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;

/**
 * The outbox: a letter written is queued through the data manager and sent by SendMailService; one
 * that could not reach the server is sent by the job the outbox leaves with the system, one the server
 * failed on by the Retry of its notification; one the server refuses stays, marked with the server's
 * reason.
 */
@RunWith(RobolectricTestRunner.class)
public class OutboxTest extends SignedInTest {

    /** The job the outbox leaves with the system to send again once a connection is back. */
    private static final int SEND_AGAIN = 100;

    /**
     * The outbox's run ends on the main thread, which the next test's run waits for as the app would.
     */
    @After
    public void letTheOutboxFinish() throws Exception {
        // Without this wait, a send still running from one test could finish inside the next one
        // and change the outbox or the server folders that it checks.
        Letters.waitForTheOutbox();
    }

    @Test
    public void aSentLetterLeavesTheOutboxForTheSentFolder() throws Exception {
        // Only queues the letter; the send itself runs in the background, so everything after this
        // point must poll.
        queue("bob@example.com", "Minutes of today");

        // Both conditions are needed: the letter reaching bob's inbox (folder 0) does not by
        // itself prove that the outbox row was removed.
        MainLooper.waitFor(30_000, () -> onServer("bob@example.com", "0", "Minutes of today") && outbox().isEmpty());
        // By the time the outbox is empty, the sender's copy is expected in folder 500000, the
        // folder this test's name calls Sent.
        assertTrue(onServer("alice@example.com", "500000", "Minutes of today"));
    }

    @Test
    public void aLetterThatFoundNoServerIsSentWhenItsJobRuns() throws Exception {
        // Points the mail API at an address where the test expects no server to answer, so the
        // send cannot reach one.
        mailApiAt("127.0.0.1:1");
        queue("bob@example.com", "Sent later");
        // A send that reaches no server is expected to leave job SEND_AGAIN with the scheduler and
        // to keep the letter queued, which the next line checks.
        MainLooper.waitFor(30_000, () -> pendingJob(SEND_AGAIN) != null);
        assertEquals(1, outbox().size());

        // The app must be pointed back at the server before the job runs, or the rerun would fail
        // the same way.
        server.pointAppAt(app);
        // Runs the job as the system would once a connection returns; that run is what empties the
        // outbox.
        ScheduledJobs.runPending(app);
        MainLooper.waitFor(30_000, () -> onServer("bob@example.com", "0", "Sent later") && outbox().isEmpty());
    }

    @Test
    public void aLetterTheServerRefusesStaysWithTheServersReason() throws Exception {
        // The recipient is not a valid address, so the server refuses the letter rather than
        // failing on it.
        queue("bob at example", "Refused");

        // The row stays in the outbox, so the wait targets its state rather than its removal.
        MainLooper.waitFor(30_000, () -> !outbox().isEmpty() && outbox().get(0).getState() == SendMessageState.BAD_MESSAGE_ERROR);
        // The message is given as the assert's text, so a failure shows what the server actually
        // said.
        assertTrue(outbox().get(0).getSendingErrorMessage(), outbox().get(0).getSendingErrorMessage().contains("bob at example"));
        // A refusal leaves no job behind: resending an unchanged letter would be refused again.
        assertNull(pendingJob(SEND_AGAIN));
    }

    @Test
    public void aLetterTheServerFailedOnIsSentWhenRetriedFromItsNotification() throws Exception {
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // Every request gets 503 with no body (length -1), so the server is reached but the
            // send fails.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        mailApiAt("127.0.0.1:" + down.getAddress().getPort());
        queue("bob@example.com", "Retried");
        // The failed send is expected to post a notification carrying the Retry action that
        // retryAction looks for.
        MainLooper.waitFor(30_000, () -> retryAction() != null);
        // Stopping the failing server and pointing the app back must both happen before Retry, or
        // the retried send would hit the 503 server again.
        down.stop(0);
        server.pointAppAt(app);

        // The system starts the service that the notification's Retry names.
        Intent retry = shadowOf(retryAction().actionIntent).getSavedIntent();
        // The Retry intent is resolved through the package manager, as the system would resolve
        // it, instead of naming a service class directly.
        ResolveInfo service = app.getPackageManager().resolveService(retry, 0);
        assertNotNull("nothing answers " + retry, service);
        // Starting the resolved class with the saved intent delivers that intent to the service's
        // onStartCommand (flags 0, start id 1).
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), retry).create().startCommand(0, 1);
        MainLooper.waitFor(30_000, () -> onServer("bob@example.com", "0", "Retried") && outbox().isEmpty());
    }

    private void mailApiAt(String authority) {
        // Stores only the host and port under the mail API host preference, which the app reads
        // when it builds the send's address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ru.pelraro.preference_host_mail_api", authority).commit();
    }

    private Notification.Action retryAction() {
        // Searches every posted notification, since the test does not know the notification's id.
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // A notification without actions has a null array; an empty array stands in for it so
            // that the loop simply skips it.
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                // The action is matched by the action string of the intent saved in its
                // PendingIntent, read through Robolectric's shadow; the first match is returned.
                if ("com.my.mail.RETRY_MAIL".equals(shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                    return action;
                }
            }
        }
        return null;
    }

    private void queue(String to, String subject) {
        // Every queued letter goes from alice with the same body; only the recipient and subject
        // vary, and the tests tell letters apart by subject.
        Letters.send(app, dataManager, "alice@example.com", to, subject, "See below.");
    }
}
