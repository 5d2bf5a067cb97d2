/*
 * Checks what the new-mail notification leads to. The test extends SignedIn, which provides app,
 * dataManager and serverLetter with one account signed in. Before each test, pushALetter loads the
 * first inbox letter and pushes a notification about it. Tests then start whatever the
 * notification's content intent or action button names, as the system would, and check the current
 * account, the folder, and the server's copy of the letter. untilSynced runs pending scheduled
 * jobs on each poll, so changes the app has queued reach the server.
 */
package ru.pelraro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import local.push.LocalPushSender;
import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.read.ReadScreenTest;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.readmail.ReadActivity;

/**
 * What the new-mail notification leads to: tapping it opens its letter in its account, or for several letters
 * their folder; its buttons mark the letter read or delete it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushIntentTest extends SignedIn {

    /**
     * Folder ids as serverLetter and the push's folder_id field take them.
     */
    private static final String ALICE = "alice@example.com";
    private static final long INBOX = 0;
    private static final long WORK = 1;
    private static final long TRASH = 500002;

    private MailMessage letter;

    @Before
    public void pushALetter() throws Exception {
        // The push uses a real letter's id and subject, so tapping the notification opens a letter
        // that exists.
        letter = Letters.load(dataManager, INBOX).get(0);
        // Registers the push token before push reads it.
        app.updatePushTransport();
        push(ALICE, INBOX, letter.getId(), letter.getSubject());
    }

    /**
     * With bob logged in after alice, bob is the current account; alice's notification of one letter opens that
     * letter in alice's account.
     */
    @Test
    public void tappingALettersNotificationOpensTheLetter() throws Exception {
        // Signing in a second account makes it the current one, so the test can check that tapping
        // the notification switches back.
        logInBob();
        // A notification for one letter opens the reader, hence the cast.
        ReadActivity reader = (ReadActivity) tap(notification(ALICE).contentIntent);
        // A non-empty body means the letter has loaded, not just the screen.
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());
        assertEquals(letter.getId(), reader.getMailViewFragment().getMailMessageId());
        assertEquals(ALICE, dataManager.getCurrentLogin());
    }

    /**
     * A notification of several letters opens the folder of the latest in alice's account.
     */
    @Test
    public void tappingTheNotificationOfSeveralLettersOpensTheirFolder() throws Exception {
        logInBob();
        push(ALICE, WORK, "w1", "Project plan");
        // Push handling is asynchronous, so the test polls until the notification counts two
        // letters.
        MainLooper.waitFor(10_000, () -> notification(ALICE).number == 2);
        Activity main = tap(notification(ALICE).contentIntent);
        assertEquals(SlideStackActivity.class, main.getClass());
        Screens.waitFor(() -> Screens.findText(main.getWindow().getDecorView(), "Project plan") != null);
        assertEquals(ALICE, dataManager.getCurrentLogin());
        // The folder opened is that of the latest push, the second folder.
        assertEquals(WORK, dataManager.getCurrentFolderId());
    }

    /**
     * A push for an account that is no longer on the device opens no letter: the reader says so and closes, and
     * the current account stays.
     */
    @Test
    public void tappingAPushOfARemovedAccountOpensNothing() throws Exception {
        // This account was never added on the device, so the tap cannot open its letter.
        push("bob@example.com", INBOX, "b1", "Minutes");
        Activity reader = tap(notification("bob@example.com").contentIntent);
        Screens.waitFor(reader::isFinishing);
        assertEquals(app.getString(R.string.accessibility_error), ShadowToast.getTextOfLatestToast());
        assertEquals(ALICE, dataManager.getCurrentLogin());
    }

    /**
     * The read button reaches the server; the next push shows its own notification.
     */
    @Test
    public void markReadFromTheNotificationReachesTheServerAndTheNextPushShows() throws Exception {
        // Precondition: the letter starts out unread on the server.
        assertTrue(serverLetter(ALICE, INBOX, letter.getSubject()).getJSONObject("flags").getBoolean("unread"));
        press("read");
        untilSynced(() -> !serverLetter(ALICE, INBOX, letter.getSubject()).getJSONObject("flags").getBoolean("unread"));
        push(ALICE, INBOX, "m2", "Second");
        // The next push replaces the content with its own subject.
        assertEquals("Second", String.valueOf(notification(ALICE).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void deleteFromTheNotificationMovesTheLetterToTheTrash() throws Exception {
        press("remove");
        untilSynced(() -> serverLetter(ALICE, TRASH, letter.getSubject()) != null);
        // The letter is also gone from the inbox, so it was moved rather than copied.
        assertNull(serverLetter(ALICE, INBOX, letter.getSubject()));
    }

    private void logInBob() throws Exception {
        // Authorizes against the server, waiting up to thirty seconds; the command status carries
        // the AuthorizeResult that addAuthorizedAccount needs.
        CommandStatus<?> status = (CommandStatus<?>) new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app),
                "bob@example.com", "bob-pass").execute(RequestArbiter.getInstance(app)).get(30, TimeUnit.SECONDS);
        LoginActivity.addAuthorizedAccount(app, "bob@example.com", Authenticator.Type.DEFAULT, (AuthorizeResult) status.getData());
        // Adding the account switches the current login asynchronously, so the test waits for the
        // switch.
        MainLooper.waitFor(30_000, () -> "bob@example.com".equals(dataManager.getCurrentLogin()));
    }

    private void push(String account, long folder, String messageId, String subject) {
        Bundle data = new Bundle();
        data.putString("profile_id", account);
        data.putString("message_id", messageId);
        data.putString("folder_id", String.valueOf(folder));
        // The current time makes each push the latest one, which the several-letters test depends
        // on.
        data.putString("time", String.valueOf(System.currentTimeMillis()));
        data.putString("sender", "Bob <bob@example.com>");
        data.putString("subject", subject);
        assertTrue(LocalPushSender.send(app.getPushTransport().getToken(), data));
    }

    private Notification notification(String account) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        // A lambda cannot assign a local variable, so the one-element array carries the
        // notification out of the poll.
        MainLooper.waitFor(10_000, () -> (shown[0] = shadowOf(manager).getNotification(account, 1)) != null);
        return shown[0];
    }

    /**
     * Starts the activity that answers the notification's intent, as the system resolves it.
     */
    private Activity tap(PendingIntent contentIntent) throws Exception {
        // getSavedIntent is the Intent wrapped in the PendingIntent; Screens.start starts the
        // activity it names.
        return Screens.start(shadowOf(contentIntent).getSavedIntent());
    }

    /**
     * Runs the service the notification's button names, as the system does.
     */
    private void press(String title) throws Exception {
        // Buttons are matched by title; contentEquals compares the String with the CharSequence
        // title.
        for (Notification.Action action : notification(ALICE).actions) {
            if (title.contentEquals(action.title)) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                // Creates the service and delivers the intent through startCommand with flags 0
                // and start id 1, as the system would on a button press.
                Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    private void untilSynced(Callable<Boolean> condition) throws Exception {
        // Each poll first runs the jobs the app has scheduled, then checks the server; the limit
        // is thirty seconds.
        MainLooper.waitFor(30_000, () -> {
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }
}
