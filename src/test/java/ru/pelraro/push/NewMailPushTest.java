/*
 * Checks that a new-mail push reaches the app and produces a notification. setUp adds an account
 * the way the login screen stores it and makes the app register its push transport. send then
 * delivers a data bundle through LocalPushSender to the registered token. awaitNotification polls
 * the NotificationManager shadow for the notification tagged with the account and id 1, running
 * the main looper between polls. The muted-sender test first stores a mute filter through a
 * database command.
 */
package ru.pelraro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import local.push.LocalPushSender;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.ChangeLocalNotificationFilterDbCmd;

/**
 * A push about new mail, sent by the push service to the token the app registered, shows the new-mail
 * notification of its account; one from a sender the user muted shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMailPushTest {

    /**
     * Account logins are bare addresses, while sender strings carry a display name; the
     * notification title is expected to equal the sender string exactly.
     */
    private static final String ALICE = "alice@example.com";
    private static final String BOB_ACCOUNT = "bob@example.com";
    private static final String BOB = "Bob <bob@example.com>";
    private static final String CAROL = "Carol <carol@example.com>";
    private static final String DAVE = "Dave <dave@example.org>";

    private MailApplication app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The account as the login screen stores it (LoginActivity.addAuthorizedAccount).
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getPackageName());
        Bundle userData = new Bundle();
        // The account is tagged with the default account type in its user data.
        userData.putString(Authenticator.KEY_ACCOUNT_TYPE, Authenticator.Type.DEFAULT.toString());
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(
                new Account(ALICE, Authenticator.ValidAccountTypes.MAIL_RU.getValue()), null, userData);
        // The app checks its push registration on start and each time it comes to the foreground.
        app.updatePushTransport();
    }

    @Test
    public void aNewMailPushShowsItsNotification() throws Exception {
        send(push(ALICE, "m1", BOB, "Lunch?", 1000));

        Notification shown = awaitNotification(ALICE);
        assertEquals(BOB, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Lunch?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aPushFromAMutedSenderShowsNothing() throws Exception {
        // What the letter screen's "mute sender" stores (DefaultDataManagerImpl.setAddressMuted). Another
        // account than the other test's, as the mail database outlives a test.
        new ChangeLocalNotificationFilterDbCmd(app, new ChangeLocalNotificationFilterDbCmd.ChangeFilterParams(
                BOB_ACCOUNT, "dave@example.org", true)).execute(RequestArbiter.getInstance(app)).get(10, TimeUnit.SECONDS);

        // The muted sender's push is sent first and the other sender's push second, so the
        // notification's content shows whether the muted push was skipped.
        send(push(BOB_ACCOUNT, "m1", DAVE, "Lunch?", 1000));
        send(push(BOB_ACCOUNT, "m2", CAROL, "Minutes", 2000));

        // Pushes are handled in order: the notification shows Carol's letter alone.
        Notification shown = awaitNotification(BOB_ACCOUNT);
        assertEquals(CAROL, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // No inbox-style text lines means the notification holds a single letter, so the muted
        // push was not counted.
        assertNull(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    private void send(Bundle push) {
        // The token exists only once push registration has finished; the assert message names this
        // case.
        String token = app.getPushTransport().getToken();
        assertNotNull("no push token registered", token);
        // send returns true when the push was handed over.
        assertTrue(LocalPushSender.send(token, push));
    }

    /**
     * Every field is a string, including the time and folder "0", which the inbox uses elsewhere.
     */
    private static Bundle push(String account, String messageId, String sender, String subject, long time) {
        Bundle data = new Bundle();
        data.putString("profile_id", account);
        data.putString("message_id", messageId);
        data.putString("folder_id", "0");
        data.putString("time", String.valueOf(time));
        data.putString("sender", sender);
        data.putString("subject", subject);
        return data;
    }

    private Notification awaitNotification(String account) throws InterruptedException {
        // A ten-second wall-clock deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs main-thread work, then sleeps 20 ms so background threads can move
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = notifications.getNotification(account, 1);
            if (shown != null) {
                return shown;
            }
            Thread.sleep(20);
        }
        // Lists every notification shown, to help tell a missing notification from one under the
        // wrong tag or id.
        throw new AssertionError("no notification for " + account + ": " + notifications.getAllNotifications());
    }
}
