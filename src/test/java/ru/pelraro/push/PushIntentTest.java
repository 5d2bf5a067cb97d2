package ru.pelraro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import local.push.LocalPushSender;
import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.SignedIn;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.SlideStackActivity;

/**
 * What the new-mail notification leads to: tapping it opens its account's mailbox; its buttons mark the
 * letter read or delete it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushIntentTest extends SignedIn {

    private static final String ALICE = "alice@example.com";
    private static final long INBOX = 0;
    private static final long TRASH = 500002;

    private MailMessage letter;

    @Before
    public void pushALetter() throws Exception {
        letter = Letters.load(dataManager, INBOX).get(0);
        app.updatePushTransport();
        push(ALICE, letter.getId(), letter.getSubject());
    }

    /**
     * With bob logged in after alice, bob is the current account; alice's notification opens alice's mailbox.
     */
    @Test
    public void tappingTheNotificationOpensTheAccountsMailbox() throws Exception {
        CommandStatus<?> status = (CommandStatus<?>) new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app),
                "bob@example.com", "bob-pass").execute(RequestArbiter.getInstance(app)).get(30, TimeUnit.SECONDS);
        LoginActivity.addAuthorizedAccount(app, "bob@example.com", Authenticator.Type.DEFAULT, (AuthorizeResult) status.getData());
        MainLooper.waitFor(30_000, () -> "bob@example.com".equals(dataManager.getCurrentLogin()));

        Intent main = tap(notification(ALICE).contentIntent);
        assertEquals(SlideStackActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ALICE, dataManager.getCurrentLogin());
    }

    /**
     * A push for an account that is no longer on the device asks for that account's credentials instead of
     * opening another account's mailbox.
     */
    @Test
    @Config(shadows = CredentialsAsked.class)
    public void tappingAPushOfARemovedAccountAsksForItsCredentials() throws Exception {
        push("bob@example.com", "b1", "Minutes");
        assertNull(tap(notification("bob@example.com").contentIntent));
        assertEquals("bob@example.com", CredentialsAsked.account.name);
    }

    /**
     * The read button reaches the server; the next push shows its own notification.
     */
    @Test
    public void markReadFromTheNotificationReachesTheServerAndTheNextPushShows() throws Exception {
        assertTrue(serverLetter(ALICE, INBOX, letter.getSubject()).getJSONObject("flags").getBoolean("unread"));
        press("read");
        untilSynced(() -> !serverLetter(ALICE, INBOX, letter.getSubject()).getJSONObject("flags").getBoolean("unread"));
        push(ALICE, "m2", "Second");
        assertEquals("Second", String.valueOf(notification(ALICE).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void deleteFromTheNotificationMovesTheLetterToTheTrash() throws Exception {
        press("remove");
        untilSynced(() -> serverLetter(ALICE, TRASH, letter.getSubject()) != null);
        assertNull(serverLetter(ALICE, INBOX, letter.getSubject()));
    }

    private void push(String account, String messageId, String subject) {
        Bundle data = new Bundle();
        data.putString("profile_id", account);
        data.putString("message_id", messageId);
        data.putString("folder_id", String.valueOf(INBOX));
        data.putString("time", String.valueOf(System.currentTimeMillis()));
        data.putString("sender", "Bob <bob@example.com>");
        data.putString("subject", subject);
        assertTrue(LocalPushSender.send(app.getPushTransport().getToken(), data));
    }

    private Notification notification(String account) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        MainLooper.waitFor(10_000, () -> (shown[0] = shadowOf(manager).getNotification(account, 1)) != null);
        return shown[0];
    }

    /**
     * Starts the activity the notification's intent names, as the system does, and gives the screen it goes on to,
     * or null when it opens none.
     */
    private Intent tap(PendingIntent contentIntent) throws Exception {
        Intent intent = shadowOf(contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        Intent started = null;
        for (long end = System.currentTimeMillis() + 10_000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Runs the service the notification's button names, as the system does.
     */
    private void press(String title) throws Exception {
        for (Notification.Action action : notification(ALICE).actions) {
            if (title.contentEquals(action.title)) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    /**
     * The system's account service as far as the splash uses it here: Robolectric's has no credentials update.
     */
    @Implements(AccountManager.class)
    public static class CredentialsAsked extends ShadowAccountManager {
        static Account account;

        @Implementation
        protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                                                                 Activity activity, AccountManagerCallback<Bundle> callback,
                                                                 Handler handler) {
            CredentialsAsked.account = account;
            return null;
        }
    }

    private void untilSynced(Callable<Boolean> condition) throws Exception {
        MainLooper.waitFor(30_000, () -> {
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }
}
