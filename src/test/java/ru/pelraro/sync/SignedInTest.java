package ru.pelraro.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.StandInServer;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Alice logged in as the login screen does it, against the stand-in server; what the tests of the
 * outbox and the background sync read from the server, the outbox and the job scheduler.
 */
abstract class SignedInTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "attach", "rb",
            "config_content", "avatar", "ping", "trusted", "files");

    MailApplication app;
    CommonDataManager dataManager;

    @Before
    public void logIn() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        DefaultAuthRequest request = new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app),
                "alice@example.com", "alice-pass");
        CommandStatus<?> status = (CommandStatus<?>) request.execute(RequestArbiter.getInstance(app)).get(30, TimeUnit.SECONDS);
        LoginActivity.addAuthorizedAccount(app, "alice@example.com", Authenticator.Type.DEFAULT,
                (AuthorizeResult) status.getData());
        dataManager = CommonDataManager.getInstance(app);
        dataManager.refreshAll();
        MainLooper.waitFor(30_000, () -> "alice@example.com".equals(dataManager.getCurrentLogin()) && dataManager.isInitialized());
    }

    List<SendMessagePersistParamsImpl> outbox() throws Exception {
        return MailContentProvider.<SendMessagePersistParamsImpl, Long>getDao(app, SendMessagePersistParamsImpl.class).queryForAll();
    }

    /**
     * The job of this id that the app left with the system, or null.
     */
    JobInfo pendingJob(int id) {
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    /**
     * Whether the server holds a letter with this subject in the user's folder, read with a session of its own.
     */
    boolean onServer(String login, String folder, String subject) throws Exception {
        String token = token(login);
        String letters = read((HttpURLConnection) new URL(host() + "/api/v1/messages/status?folder=" + folder
                + "&token=" + token).openConnection());
        return letters.contains("\"subject\":" + JSONObject.quote(subject));
    }

    /**
     * A letter sent by another user through the server's own send route.
     */
    void sendAs(String login, String to, String subject) throws Exception {
        HttpURLConnection send = (HttpURLConnection) new URL(host() + "/api/v1/messages/send").openConnection();
        send.setDoOutput(true);
        send.getOutputStream().write(("token=" + token(login) + "&to=" + URLEncoder.encode(to, "UTF-8") + "&subject="
                + URLEncoder.encode(subject, "UTF-8") + "&body.text=Hello").getBytes(StandardCharsets.UTF_8));
        read(send);
    }

    private String token(String login) throws Exception {
        HttpURLConnection auth = (HttpURLConnection) new URL(host() + "/cgi-bin/auth").openConnection();
        auth.setDoOutput(true);
        auth.getOutputStream().write(("Login=" + login.split("@")[0] + "&Domain=" + login.split("@")[1]
                + "&Password=" + login.split("@")[0] + "-pass").getBytes(StandardCharsets.UTF_8));
        return new JSONObject(read(auth)).getString("token");
    }

    private String host() {
        return "http://" + PreferenceManager.getDefaultSharedPreferences(app).getString("ru.pelraro.preference_host_auth", null);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
