/*
 * Tests signing up for a mailbox under Robolectric against the server that LoginScreen sets up,
 * which also supplies open, signIn, app, accounts and TYPE. Each screen is built by hand from the
 * intent its predecessor started for result. Results are then passed back with
 * callOnActivityResult in reverse order, so the chain of login, form and confirmation is walked
 * explicitly. Every wait is a MainLooper.waitFor with a limit of 30_000, because each step depends
 * on the server's answer. The captcha code comes from the server's log through captchaCode.
 */
package ru.pelraro.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.MainLooper;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.registration.ui.ConfirmationActivity;
import ru.pelraro.registration.ui.RegistrationActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;

/**
 * Signing up for a new mailbox from the login screen, against the stand-in server: the form and its checks,
 * the captcha confirmation, the account it adds, and the new mailbox's own login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends LoginScreen {

    /**
     * The names are passed to LoginScreen, which sets up the server with them.
     */
    public RegistrationTest() {
        super("auth", "registration");
    }

    @Test
    public void aNewMailboxIsMadeConfirmedAndLogsIn() throws Exception {
        LoginActivity login = open(MailRuLoginActivity.class, null);
        // The create-account button starts the form for result; the intent is taken from the
        // shadow, since Robolectric does not start it.
        login.findViewById(R.id.create_account).performClick();
        ShadowActivity.IntentForResult toForm = shadowOf(login).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so the form's views exist before fill.
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, toForm.intent).setup().get();
        fill(form, "carol.new", "Carol", "Newman", "Tulip-7-stem");
        form.findViewById(R.id.next_button).performClick();

        // The confirmation is started only after the server accepts the form; peek polls without
        // consuming it, and the get below takes it.
        MainLooper.waitFor(30_000, () -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toConfirm = shadowOf(form).getNextStartedActivityForResult();
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, toConfirm.intent).setup().get();
        final EditText captcha = confirm.findViewById(R.id.captcha_code);
        // The captcha field is tagged once a captcha has loaded; before then the log holds no code
        // to read.
        MainLooper.waitFor(30_000, () -> captcha.getTag() != null);
        captcha.setText(captchaCode());
        confirm.findViewById(R.id.next_button).performClick();
        // The confirmation finishes once the server has made the mailbox.
        MainLooper.waitFor(30_000, confirm::isFinishing);

        // The new mailbox is in the account manager, logged in, and goes back through the form to the login screen.
        Account carol = new Account("carol.new@example.com", TYPE);
        assertEquals(carol, accounts.getAccountsByType(TYPE)[0]);
        assertNotNull(accounts.peekAuthToken(carol, "ru.pelraro"));
        // Results go back by hand: the confirmation's result into the form, then the form's into
        // the login screen, and each must finish in turn.
        shadowOf(form).callOnActivityResult(toConfirm.requestCode, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(form.isFinishing());
        shadowOf(login).callOnActivityResult(toForm.requestCode, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(login.isFinishing());

        // Its password logs it in.
        LoginActivity again = open(MailRuLoginActivity.class, null);
        signIn(again, "carol.new@example.com", "Tulip-7-stem");
        MainLooper.waitFor(30_000, again::isFinishing);
        // A password log-in leaves an access token of a different type from the one the sign-up
        // stored.
        assertNotNull(accounts.peekAuthToken(carol, "ru.pelraro.oauth2.access"));
    }

    @Test
    public void aTakenNameAndAWeakPasswordAreRefusedOnTheForm() throws Exception {
        // Built without an intent, since the form's checks do not need the login screen.
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        final TextView errors = form.findViewById(R.id.reg_erros);

        // The login and the password are checked on the phone: no request goes out.
        fill(form, "carol!new", "Carol", "Newman", "12345678");
        form.findViewById(R.id.next_button).performClick();
        assertEquals(View.VISIBLE, errors.getVisibility());
        // Both errors share one text: the invalid-characters message, a space and the offending
        // character, then a newline and the digits-only password message.
        assertEquals(app.getString(R.string.email_invalid_chars) + " !\n" + app.getString(R.string.password_only_digits),
                errors.getText().toString());

        // The server says alice@example.com is taken, and suggests a free address.
        fill(form, "alice", "Alice", "Walker", "Tulip-7-stem");
        form.findViewById(R.id.next_button).performClick();
        final TextView suggestion = form.findViewById(R.id.email_layout);
        // The suggestion view becomes visible only once the server has answered.
        MainLooper.waitFor(30_000, () -> suggestion.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.mail_registration_email_exists), errors.getText().toString());
        // A taken name starts no confirmation.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        // Taking the suggestion puts its domain in place.
        suggestion.performClick();
        // Taking the suggestion switches the domain spinner to the suggested domain.
        assertEquals("@example.org", ((Spinner) form.findViewById(R.id.domains)).getSelectedItem());
    }

    @Test
    public void aWrongCaptchaIsRefusedAndANewOneShown() throws Exception {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fill(form, "carol.new", "Carol", "Newman", "Tulip-7-stem");
        form.findViewById(R.id.next_button).performClick();
        MainLooper.waitFor(30_000, () -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        final EditText captcha = confirm.findViewById(R.id.captcha_code);
        MainLooper.waitFor(30_000, () -> captcha.getTag() != null);
        // Any text other than the logged code; the server refuses it.
        captcha.setText("wrong");
        confirm.findViewById(R.id.next_button).performClick();

        final TextView errors = confirm.findViewById(R.id.reg_erros);
        MainLooper.waitFor(30_000, () -> errors.getVisibility() == View.VISIBLE);
        // The error text doubles as the failure message, so a mismatch shows what was displayed.
        assertTrue(errors.getText().toString(), errors.getText().toString().startsWith("captcha"));
        // Splitting the log on "] captcha " gives three parts when it holds two captcha entries:
        // the first captcha and the one shown after the refusal.
        MainLooper.waitFor(30_000, () -> server.log().split("\\] captcha ").length == 3);
        // The refused captcha adds no account, and the confirmation stays open for another try.
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
        assertTrue(!confirm.isFinishing());
    }

    /**
     * Fills the four text fields and checks the female button; the form's own checks decide what
     * it accepts.
     */
    private static void fill(Activity form, String login, String first, String last, String password) {
        ((EditText) form.findViewById(R.id.first_name)).setText(first);
        ((EditText) form.findViewById(R.id.last_name)).setText(last);
        ((EditText) form.findViewById(R.id.email)).setText(login);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((RadioButton) form.findViewById(R.id.gender_female)).setChecked(true);
    }

    /**
     * The code of the latest captcha, as the user reads it off the image (the server prints it).
     */
    private String captchaCode() throws Exception {
        // Scans the whole log and keeps the last match, so after a refusal the newest code wins;
        // e.g. entries with 1111 then 2222 give 2222.
        Matcher matcher = Pattern.compile("captcha \\w+: (\\d+)").matcher(server.log());
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        // Fails the test when the server has logged no captcha yet.
        assertNotNull(code);
        return code;
    }
}
