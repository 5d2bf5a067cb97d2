package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.MainLooper;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.ui.auth.universal.UniversalLoginScreenFragment;

/**
 * The two-step login of the own service (login first, then the password), the progress it shows, and the
 * answers it meets: another service's login, a blocked mailbox.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalLoginTest extends LoginScreen {

    /**
     * Only the "auth" host is named to the base, so only its answers are available to these tests.
     */
    public UniversalLoginTest() {
        super("auth");
    }

    @Test
    public void theLoginThenThePasswordAddTheAccount() throws Exception {
        // The segment flags must be in place before the activity is created, which openTwoStep
        // guarantees by its order.
        MailRuLoginActivity activity = openTwoStep();
        final EditText password = activity.findViewById(R.id.password);
        // The first step asks only for the login, so the password field stays hidden until the
        // server accepts it.
        assertEquals(View.GONE, password.getVisibility());

        next(activity, R.id.login, "alice@example.com");
        // The server answers asynchronously, so the test polls the main looper until the password
        // step shows rather than checking at once.
        MainLooper.waitFor(30_000, () -> password.getVisibility() == View.VISIBLE);
        // Once the password step is shown the login field is disabled, so the login the server
        // accepted cannot change under it.
        assertTrue(!activity.findViewById(R.id.login).isEnabled());

        next(activity, R.id.password, "alice-pass");
        // Finishing is the activity's sign that the account was added, which assertLoggedIn then
        // checks by name.
        MainLooper.waitFor(30_000, activity::isFinishing);
        assertLoggedIn("alice@example.com");
    }

    /**
     * A mailbox whose logins are confirmed by SMS: the server sends a code for the SMS step, which logs in with
     * it, also after a wrong one; "send the code again" asks for another.
     */
    @Test
    public void theSmsStepLogsInWithTheCodeTheServerSent() throws Exception {
        // The test first logs dave in by itself. The first call returns a step token, and the
        // second trades it, with code 4711, for a session token.
        String step = new JSONObject(SignedIn.call("/cgi-bin/auth", "Login=dave&Domain=example.org&Password=dave-pass"))
                .getString("token");
        String session = new JSONObject(SignedIn.call("/cgi-bin/auth", "token=" + step + "&code=4711")).getString("token");
        // With the session token, the user edit switches dave's mailbox to SMS confirmation, so
        // the app's own login below meets the SMS step.
        SignedIn.call("/api/v1/user/edit?auth_type=sms&token=" + session, null);
        MailRuLoginActivity activity = openTwoStep();
        // The resend button belongs to the SMS step, so its visibility tells that step apart from
        // the plain password step.
        final View sendAgain = activity.findViewById(R.id.send_sms_button);

        next(activity, R.id.login, "dave@example.org");
        // Both conditions are needed: the button shows as the step opens, but a code can be
        // entered only once the next-step button is enabled.
        MainLooper.waitFor(30_000, () -> sendAgain.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.next_step_button).isEnabled());
        sendAgain.performClick();
        // After asking for a second code, the test waits for the next-step button before typing,
        // so the code goes to a ready step.
        MainLooper.waitFor(30_000, () -> activity.findViewById(R.id.next_step_button).isEnabled());
        // The SMS step stays inside this activity, so no other activity may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two logins of the test's own, and the app's two code requests.
        assertEquals(4, server.log().split("/cgi-bin/auth -> ", -1).length - 1);

        // A wrong code leaves its error in view; the right one is taken after it.
        next(activity, R.id.password, "1234");
        // A wrong code takes the same refusal path as a wrong password: the field is emptied and
        // the generic error shown.
        assertRefused(activity);

        // The right code is still accepted after a refusal, so one wrong attempt does not end the
        // step.
        next(activity, R.id.password, "4711");
        MainLooper.waitFor(30_000, activity::isFinishing);
        assertLoggedIn("dave@example.org");
    }

    /**
     * A wrong password on the login screen that the launcher opens: the field is emptied and the error stays in
     * view until the user types.
     */
    @Test
    public void aWrongPasswordLeavesItsErrorInView() throws Exception {
        // Sets the segment flags before the launcher's login screen is created, since that screen
        // reads them as it starts.
        twoStepSegment();
        MailRuLoginActivity activity = (MailRuLoginActivity) Screens.loginScreen();
        next(activity, R.id.login, "alice@example.com");
        // The password field appears only after the login round trip, so the test waits for it
        // before typing the password.
        MainLooper.waitFor(30_000, () -> activity.findViewById(R.id.password).getVisibility() == View.VISIBLE);

        next(activity, R.id.password, "wrong-pass");
        assertRefused(activity);
        ((EditText) activity.findViewById(R.id.password)).setText("a");
        // Setting any text counts as typing, and the error view must be GONE, not merely
        // INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.error_login).getVisibility());
    }

    /**
     * The server refused the password or code: the field is emptied, and the error shows.
     */
    private void assertRefused(MailRuLoginActivity activity) throws Exception {
        EditText input = activity.findViewById(R.id.password);
        // Emptying the field is the first sign the server's refusal arrived, so the error view is
        // read only after it.
        MainLooper.waitFor(30_000, () -> input.getText().length() == 0);
        TextView error = activity.findViewById(R.id.error_login);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The same invalid-login-or-password text is expected for a wrong password and for a wrong
        // SMS code.
        assertEquals(app.getString(R.string.auth_invalid_login_or_password), error.getText().toString());
    }

    @Test
    public void aBadLoginIsRefusedAndAnUnknownOneGoesOnToTheLoginForm() throws Exception {
        MailRuLoginActivity activity = openTwoStep();
        next(activity, R.id.login, "not-an-address");
        TextView error = activity.findViewById(R.id.error_login);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error is checked without waiting, so the address check runs on the click itself,
        // before any request; the text embeds the rejected login.
        assertEquals(app.getString(R.string.invalid_email, "not-an-address"), error.getText().toString());

        next(activity, R.id.login, "zoe@example.net");
        // The fragment in the content container is polled until it is no longer the universal
        // screen, meaning the server's answer switched screens.
        MainLooper.waitFor(30_000, () -> !(screen(activity) instanceof UniversalLoginScreenFragment));
        // The target fragment is compared by class name, so the check stays the same without
        // referencing that class.
        assertEquals("ru.pelraro.ui.auth.MailLoginScreenFragment", screen(activity).getClass().getName());
        // The login typed on the first screen is carried into the login form.
        assertEquals("zoe@example.net", ((EditText) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void aBlockedMailboxGetsTheDialog() throws Exception {
        // Opened without the segment flags, so the single-form login is used and signIn fills both
        // fields at once.
        LoginActivity activity = open(MailRuLoginActivity.class, null);
        signIn(activity, "erin@example.net", "erin-pass");
        // For this mailbox the server's answer ends in a dialog, so the test waits until one has
        // been shown.
        MainLooper.waitFor(30_000, () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.description);
        assertEquals(app.getString(R.string.mrim_disabled_message, "erin@example.net"), message.getText().toString());
        // The progress view is hidden once the dialog shows, and no account was added for the
        // blocked mailbox.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
        // Unblock opens the unblocking page of that mailbox.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click posts its work to the main looper; idling runs it so the started
        // activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is opened with an ACTION_VIEW intent whose email query parameter names the
        // blocked mailbox.
        assertEquals("erin@example.net", page.getData().getQueryParameter("email"));
    }

    @Test
    public void aSlowLoginShowsItsProgressStepsInTurn() throws Exception {
        LoginActivity activity = open(MailRuLoginActivity.class, null);
        // Collects every text the progress line shows, in order; the watcher below adds to it.
        final List<String> steps = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.progress_step)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The new full text of the line, recorded on each change, including any clearing
                // after the login.
                steps.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The server takes 1.5 s: past the second that the first step waits.
        signIn(activity, "frank@example.org", "frank-pass");
        MainLooper.waitFor(30_000, activity::isFinishing);

        // Only the first two texts are compared: connecting, then checking credentials. Later
        // changes, such as the line being emptied at the end, are not checked.
        assertEquals(Arrays.asList(app.getString(R.string.connecting), app.getString(R.string.check_credentials)),
                steps.subList(0, 2));
        // The progress line is hidden once the login has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_step).getVisibility());
        // The access token under this type name shows that the login completed through to the
        // token.
        assertNotNull(accounts.peekAuthToken(new Account("frank@example.org", TYPE), "ru.pelraro.oauth2.access"));
    }

    @Test
    public void smartLocksSavedPasswordLogsIn() throws Exception {
        // The suggestion settings must be stored before the activity opens, since it reads them at
        // start.
        enableSuggestions();
        // A saved credential for alice is put into the Smart Lock store, which the activity reads
        // as it opens.
        Credential saved = new Credential.Builder("alice@example.com").setPassword("alice-pass").build();
        Auth.CredentialsApi.save(null, saved);
        try {
            MailRuLoginActivity activity = openTwoStep();
            // Nothing is typed: the activity finishes by itself, having logged in with the saved
            // password.
            MainLooper.waitFor(30_000, activity::isFinishing);
            assertNotNull(accounts.peekAuthToken(new Account("alice@example.com", TYPE), "ru.pelraro.oauth2.access"));
        } finally {
            // Removed in finally so the credential is deleted even when an assertion above fails.
            Auth.CredentialsApi.delete(null, saved);
        }
    }

    @Test
    public void theDevicesAccountsArePickedAndTheLoginFormGoesOnWithOne() throws Exception {
        enableSuggestions();
        // Two accounts of another type on the device; the suggestion offers them as possible
        // logins.
        shadowOf(accounts).addAccount(new Account("bob@example.com", "com.example.other"));
        shadowOf(accounts).addAccount(new Account("zoe@example.net", "com.example.other"));
        MailRuLoginActivity activity = openTwoStep();
        // With more than one device account, the suggestion shows the many-accounts title rather
        // than a name.
        assertEquals(app.getString(R.string.suggest_many_accounts_title),
                ((TextView) activity.findViewById(R.id.suggest_title)).getText().toString());

        activity.findViewById(R.id.suggest_action).performClick();
        // The suggestion starts the picker for a result; the recorded intent and request code are
        // needed to build the picker and return its answer.
        ShadowActivity.IntentForResult toPicker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the very intent the activity started, so it sees the extras the
        // activity passed.
        AccountManagerPickerActivity picker = Robolectric.buildActivity(AccountManagerPickerActivity.class,
                toPicker.intent).setup().get();
        ListView list = picker.findViewById(R.id.accounts_list);
        // Both device accounts are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the second row, zoe's, as the login field later shows; picking finishes the
        // picker at once.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());

        // The recorded result and result intent are handed to the activity by hand, with the
        // original request code so it matches the request.
        shadowOf(activity).callOnActivityResult(toPicker.requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Idling lets the result's screen change run before the fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru.pelraro.ui.auth.MailLoginScreenFragment", screen(activity).getClass().getName());
        assertEquals("zoe@example.net", ((EditText) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void aSingleDeviceAccountIsSuggestedByNameAndPickedAtOnce() throws Exception {
        enableSuggestions();
        shadowOf(accounts).addAccount(new Account("zoe@example.net", "com.example.other"));
        MailRuLoginActivity activity = openTwoStep();
        // With exactly one device account, the suggestion shows that account's name instead of a
        // title.
        assertEquals("zoe@example.net", ((TextView) activity.findViewById(R.id.suggest_subtitle)).getText().toString());

        activity.findViewById(R.id.suggest_action).performClick();
        AccountManagerPickerActivity picker = Robolectric.buildActivity(AccountManagerPickerActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The picker finishes as soon as it is set up, with no row clicked, and returns the single
        // login in the add_account_login extra.
        assertTrue(picker.isFinishing());
        assertEquals("zoe@example.net", shadowOf(picker).getResultIntent().getStringExtra("add_account_login"));
    }

    /**
     * The configuration's hyperlink variant of the add-account line, shown when the login screen comes back from
     * the login form: its link leads back to the chooser of the services, as the plain button does, and opens no
     * page.
     */
    @Test
    public void theAddAccountLinkLeadsBackToTheChooser() throws Exception {
        // Stored as auth_flow.two_step_auth.universal_auth_variants.is_hyperlink = true; set
        // before the activity opens so it is read at start.
        configure("auth_flow", new JSONObject().put("two_step_auth", new JSONObject()
                .put("universal_auth_variants", new JSONObject().put("is_hyperlink", true))));
        MailRuLoginActivity activity = openTwoStep();
        // An unknown domain leads to the login form; the add-account line is checked on the way
        // back from it.
        next(activity, R.id.login, "zoe@example.net");
        MainLooper.waitFor(30_000, () -> !(screen(activity) instanceof UniversalLoginScreenFragment));
        // Going back returns to the universal screen; idling runs the back stack change before its
        // views are read.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView addAccount = activity.findViewById(R.id.add_account_container);
        Spanned text = (Spanned) addAccount.getText();
        // The first clickable span of the add-account text is clicked directly, as a tap on the
        // link would do.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(addAccount);
        shadowOf(Looper.getMainLooper()).idle();

        // No page is opened, and the services chooser, whose view is email_services, is shown
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.findViewById(R.id.email_services));
    }

    /**
     * The configuration, as stored from the server, turns on Smart Lock and the account manager's suggestions.
     */
    private void enableSuggestions() throws Exception {
        // The stored settings have the shape {"smartlock": {"enable": true}, "account_manager":
        // {"enable": true}} under auth_flow.
        JSONObject flow = new JSONObject().put("smartlock", new JSONObject().put("enable", true))
                .put("account_manager", new JSONObject().put("enable", true));
        configure("auth_flow", flow);
    }

    /**
     * The login activity of the own service, in the two-step login's segment of its experiment.
     */
    private MailRuLoginActivity openTwoStep() {
        // The flags must be written before open, since the activity reads them as it is created.
        twoStepSegment();
        return open(MailRuLoginActivity.class, null);
    }

    private void twoStepSegment() {
        // commit writes the preferences synchronously, so both flags are stored before the calling
        // test opens an activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("force_filter_accept", true).putBoolean("is_experimental_segment", true).commit();
    }

    /**
     * Fills one field, then presses the shared next-step button that advances whichever step is
     * shown.
     */
    private static void next(MailRuLoginActivity activity, int input, String text) {
        ((EditText) activity.findViewById(input)).setText(text);
        activity.findViewById(R.id.next_step_button).performClick();
    }

    private static Fragment screen(MailRuLoginActivity activity) {
        // The screen shown at the moment is the fragment in the activity's content container; it
        // can be null before any is added.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
