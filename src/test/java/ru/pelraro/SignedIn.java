/*
 * Base for tests that need alice already signed in. A JUnit rule starts the local mail server for
 * the listed hosts. logIn then points the app's preferences at that server and logs alice in
 * through the same request and account-adding call the login screen uses. It waits until
 * CommonDataManager reports her as its initialized current login. The static helpers talk to the
 * server directly over HTTP, each with a fresh session from token, so a test can compare what the
 * app shows with what the server stored. call finds the server through the auth host preference,
 * so it works only after pointAppAt has run.
 */
package ru.pelraro;

import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The tests of alice logged in as the login screen does it, against the stand-in server; and the server's
 * own view of the users' letters.
 */
public abstract class SignedIn {

    @Rule
    public StandInServer server = new StandInServer("auth", "bonus", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    /**
     * Both fields are set anew in logIn before each test.
     */
    protected MailApplication app;
    protected CommonDataManager dataManager;

    /**
     * Points the app at the server and logs alice in, until the data manager has taken her up as the
     * current account.
     */
    @Before
    public void logIn() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        // Must come before addAlice, because the login request resolves its hosts from these
        // preferences.
        server.pointAppAt(app);
        addAlice(app);
        dataManager = CommonDataManager.getInstance(app);
        // refreshAll starts the data manager's loading. The wait then polls for up to 30 seconds
        // until the current login is alice's and initialization is done, so each test begins on a
        // loaded account.
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> "alice@example.com".equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    /**
     * Alice's password login through DefaultAuthRequest, and her account added as the login screen adds it.
     */
    public static void addAlice(MailApplication app) throws Exception {
        DefaultAuthRequest request = new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app),
                "alice@example.com", "alice-pass");
        // The request runs through the app's RequestArbiter, and its future is waited on for 30
        // seconds; a slower answer throws TimeoutException. The cast of getData assumes the status
        // carries an AuthorizeResult.
        CommandStatus<?> status = (CommandStatus<?>) request.execute(RequestArbiter.getInstance(app)).get(30, TimeUnit.SECONDS);
        LoginActivity.addAuthorizedAccount(app, "alice@example.com", Authenticator.Type.DEFAULT,
                (AuthorizeResult) status.getData());
    }

    /**
     * A letter of a user's folder as the stand-in server holds it, read with a session of its own; null
     * when the folder has none with this subject.
     */
    public static JSONObject serverLetter(String login, long folder, String subject) throws Exception {
        // Each entry of body.messages wraps the letter in base_message. The first entry whose
        // subject matches exactly is returned, so of two letters with the same subject only the
        // earlier in the server's list is ever seen.
        JSONArray letters = new JSONObject(call("/api/v1/messages/status?folder=" + folder + "&token=" + token(login), null))
                .getJSONObject("body").getJSONArray("messages");
        for (int i = 0; i < letters.length(); i++) {
            JSONObject letter = letters.getJSONObject(i).getJSONObject("base_message");
            if (subject.equals(letter.getString("subject"))) {
                return letter;
            }
        }
        return null;
    }

    /**
     * The state the stand-in server keeps of one of the user's helpers (the thread helper's is the threads setting);
     * null when the user's helpers have no such one.
     */
    public static JSONObject serverHelper(String login, int id) throws Exception {
        // Helpers are matched by their numeric id, and the first match wins.
        JSONArray helpers = new JSONObject(call("/api/v1/helpers?token=" + token(login), null)).getJSONArray("body");
        for (int i = 0; i < helpers.length(); i++) {
            if (helpers.getJSONObject(i).getInt("id") == id) {
                return helpers.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A session of the user on the stand-in server (the password is the login's name with "-pass").
     */
    public static String token(String login) throws Exception {
        String[] parts = login.split("@");
        return new JSONObject(call("/cgi-bin/auth", "Login=" + parts[0] + "&Domain=" + parts[1] + "&Password="
                + parts[0] + "-pass")).getString("token");
    }

    /**
     * What the stand-in server answers at this path; a post of the form when one is given.
     */
    public static String call(String path, String form) throws Exception {
        String host = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ru.pelraro.preference_host_auth", null);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + path).openConnection();
        // Setting doOutput and writing a body turns the request into a POST. The form is sent as
        // given, so callers must pass it already encoded.
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token. An error status makes getInputStream
        // throw IOException, and an empty body makes next throw NoSuchElementException.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
