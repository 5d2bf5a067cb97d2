/*
 * Robolectric tests of LoginActivity's password, two-step, phone and reminder flows, each driven
 * through the real views against the local server. The base LoginScreen supplies the server rule
 * and the account manager. It also supplies the open, signIn, pickService, configure and
 * assertLoggedIn steps used here. Steps that depend on the server poll with MainLooper.waitFor for
 * up to 30 seconds; purely local UI steps just idle the main looper. sentCode reads the SMS code
 * out of the server's log, which is how the phone test learns what to type.
 */
package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.Screens;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.ui.auth.SmsLoginFragment;

/**
 * Logging in through the login screen that the authenticator opens, against the stand-in server: the screen's
 * fields and buttons, the commands the activity runs, and the account it puts into the account manager.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LoginScreen {

    public LoginScreenTest() {
        // The host names handed to the base class for this test class's server.
        super("auth", "config_content", "rb");
    }

    @Test
    public void thePasswordAddsTheAccountWithItsTokens() throws Exception {
        final LoginActivity activity = open(MailRuLoginActivity.class, null);
        signIn(activity, "alice@example.com", "alice-pass");
        // The activity finishing is the sign that the login went through. The refresh token is
        // then checked on the account that assertLoggedIn returns.
        MainLooper.waitFor(30_000, activity::isFinishing);

        assertNotNull(accounts.peekAuthToken(assertLoggedIn("alice@example.com"), "ru.pelraro.oauth2.refresh"));
    }

    @Test
    public void anEmptyLoginOrAWrongPasswordShowsItsErrorAndAddsNoAccount() throws Exception {
        LoginActivity activity = (LoginActivity) Screens.loginScreen();
        final TextView error = activity.findViewById(R.id.error_login);
        signIn(activity, "", "");
        // The empty login is rejected before any request, since the error is asserted without
        // waiting. The "%" check catches a format placeholder left in the message.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.invalid_email), error.getText().toString());
        assertFalse(error.getText().toString().contains("%"));

        // A wrong password for a known login: the server's refusal shows the other message, and no
        // account of TYPE is added.
        signIn(activity, "alice@example.com", "bob-pass");
        MainLooper.waitFor(30_000, () -> error.getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.auth_invalid_login_or_password), error.getText().toString());
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
    }

    @Test
    public void theSecondStepAsksForTheCodeInADialog() throws Exception {
        final LoginActivity activity = open(MailRuLoginActivity.class, null);
        signIn(activity, "dave@example.org", "dave-pass");
        // dave's login asks for a second step, and the dialog appearing is the signal to go on.
        MainLooper.waitFor(30_000, () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Screens.find supplies the dialog's EditText, and the positive button submits the code.
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText("4711");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.waitFor(30_000, activity::isFinishing);

        assertLoggedIn("dave@example.org");
    }

    /**
     * From the start: the own service in the login screen's chooser, its tutorial paged through, then the phone
     * login with the code that the server sent.
     */
    @Test
    public void theChoosersOwnServiceLeadsThroughTheTutorialToThePhoneLogin() throws Exception {
        final LoginActivity activity = (LoginActivity) Screens.loginScreen();
        pickService(activity, "Mycom");
        View next = activity.findViewById(R.id.next);
        // Three presses of next page through the tutorial. idle runs the queued transition after
        // each press, so the next press reaches the new page.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            idle();
        }
        SmsLoginFragment screen = (SmsLoginFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        final EditText phone = screen.getView().findViewById(R.id.phone);
        // Typed with spaces. sentCode and the stored phone are both matched against the form
        // without spaces, "+10000000001".
        phone.setText("+1 000 000 0001");
        screen.getView().findViewById(R.id.request_code).performClick();
        // The code input shows with the phone locked.
        MainLooper.waitFor(30_000, () -> !phone.isEnabled());

        ((EditText) screen.getView().findViewById(R.id.password)).setText(sentCode("+10000000001"));
        // No button is pressed: entering the code alone is expected to finish the activity.
        MainLooper.waitFor(30_000, activity::isFinishing);

        // The account is the mailbox that the server names; the phone is kept with it.
        assertEquals("+10000000001", accounts.getUserData(assertLoggedIn("alice@example.com"), "phone_number"));
    }

    /**
     * A login left unfinished: with the configuration's return reminder on, going back from the own
     * service's login to the chooser with a login typed schedules the reminder, whose job shows its notification;
     * a tap on it opens the login screen with that login.
     */
    @Test
    public void aLoginLeftUnfinishedShowsTheReminderToComeBack() throws Exception {
        // Enables the reminder in the stored configuration before the screen opens.
        configure("restore_auth_flow", new JSONObject().put("enabled", true));
        LoginActivity activity = (LoginActivity) Screens.loginScreen();
        ((EditText) activity.findViewById(R.id.login)).setText("alice@example.com");
        // Going back with a login typed is what schedules the reminder; idle lets the back press
        // complete.
        activity.onBackPressed();
        idle();

        // Runs the pending scheduled jobs at once. Their notification is then looked up by its
        // title, waiting until it appears.
        ScheduledJobs.runPending(app);
        Notification reminder = Screens.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().stream().filter(it -> app.getString(R.string.auth_interrupted_title)
                        .contentEquals(shadowOf(it).getContentTitle())).findFirst().orElse(null));
        // Starting the notification's saved intent asks for the login screen. That request is
        // waited for and started in turn, and the new screen must carry the typed login.
        Screens.start(shadowOf(reminder.contentIntent).getSavedIntent());
        LoginActivity again = (LoginActivity) Screens.start(Screens.waitFor(() -> Screens.loginScreenAsked(app)));
        assertEquals("alice@example.com", ((EditText) again.findViewById(R.id.login)).getText().toString());
    }

    private String sentCode(String phone) throws Exception {
        String log = server.log();
        // Pattern.quote makes the phone's "+" literal. find takes the first code logged for that
        // phone, and the whole log becomes the failure message if there is none.
        Matcher matcher = Pattern.compile("login code for " + Pattern.quote(phone) + ": (\\w+)").matcher(log);
        assertTrue(log, matcher.find());
        return matcher.group(1);
    }


    private static void idle() {
        // Runs everything already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
