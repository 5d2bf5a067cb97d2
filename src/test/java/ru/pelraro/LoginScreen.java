/*
 * Base of the login screen tests: each subclass names the hosts its StandInServer rule answers.
 * Before each test the app is pointed at that server and the account type is registered with
 * Robolectric's AccountManager. open() builds a login activity from the intent the app's
 * Authenticator returns for adding an account, and records it so closeTheLoginScreens() takes it
 * down after the test. The static helpers then act on a screen: configure() writes a configuration
 * file and registers a new repository, pickService() goes back to the services list and taps a
 * row, signIn() fills the form, and assertLoggedIn() checks the stored account.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.my.mail.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ContextConfigLoader;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.Locator;

/**
 * The tests of the login screen against the stand-in server: the screen as the authenticator opens it to
 * add an account, and its form filled in as the user does.
 */
public abstract class LoginScreen {

    /**
     * The account type that addAccount is asked for and that assertLoggedIn looks accounts up by.
     */
    public static final String TYPE = "com.my.mail";

    @Rule
    public final StandInServer server;

    protected MailApplication app;
    protected AccountManager accounts;

    /** The login activities that open() set up, which the test's end closes. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The stand-in server plays these hosts of the app.
     */
    protected LoginScreen(String... hosts) {
        server = new StandInServer(hosts);
    }

    @Before
    public void pointTheAppAtTheServer() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        accounts = AccountManager.get(app);
        // On a device the manifest's authenticator service registers the account type; Robolectric reads no services.
        shadowOf(accounts).addAuthenticator(TYPE);
    }

    /**
     * The login activity that the authenticator's add-account intent (with these options) opens, set up.
     */
    public static <T extends Activity> T open(Class<T> type, Bundle options) {
        // The Authenticator's answer bundle carries the login activity's intent under KEY_INTENT.
        Intent intent = new Authenticator(RuntimeEnvironment.getApplication()).addAccount(null, TYPE, null, null, options)
                .getParcelable(AccountManager.KEY_INTENT);
        // setup() takes the activity through create, start and resume; the idle below then runs
        // what it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Closes the login activities the test opened, as their window would otherwise still lay out (its keyboard
     * watcher asking for the display) when a login's late answer comes while the next test sets up its app.
     */
    @After
    public void closeTheLoginScreens() {
        for (ActivityController<?> controller : opened) {
            // Activities already destroyed are skipped; the list is emptied afterwards for the
            // next test.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /**
     * The configuration as stored from the server, which the app reads at its next start, with this entry.
     */
    public static void configure(String key, Object value) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file that the RB configuration type is stored in, inside the app's file store.
        String path = AppFileStore.getInstance(app).getFilePath(ConfigurationType.RB.getFileName());
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The whole file is replaced by {"config": {key: value}}, so each call leaves only its
            // own entry.
            out.write(new JSONObject().put("config", new JSONObject().put(key, value)).toString().getBytes(StandardCharsets.UTF_8));
        }
        // A new ConfigurationRepository is registered as the ConfigurationProvider, so a
        // repository made after the file was written is the one the Locator hands out.
        Locator.from(app).register(ConfigurationProvider.class, new ConfigurationRepository(app, new ContextConfigLoader(app)));
    }

    /**
     * Back from the own service's login screen to the chooser of the services, and the service of this title
     * (its row's description) picked there.
     */
    public static void pickService(Activity screen, String title) {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView services = screen.findViewById(R.id.email_services);
        // Each position is scrolled to first, because only laid-out rows are children to search.
        // Rows are matched by content description, which ServiceAdapter sets to the service's
        // title, so logo-only rows are found too.
        for (int i = 0; i < services.getAdapter().getItemCount(); i++) {
            services.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < services.getChildCount(); j++) {
                if (title.contentEquals(services.getChildAt(j).getContentDescription())) {
                    services.getChildAt(j).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no service " + title);
    }

    /**
     * Does not run the looper: the work the click starts is left for the caller to wait for.
     */
    public static void signIn(Activity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * The login's account as a finished login leaves it: the app's first account on the device, with an
     * access token.
     */
    protected Account assertLoggedIn(String login) {
        Account account = new Account(login, TYPE);
        assertEquals(account, accounts.getAccountsByType(TYPE)[0]);
        // The access token is looked up under the auth token type "ru.pelraro.oauth2.access"; null
        // there fails the test.
        assertNotNull(accounts.peekAuthToken(account, "ru.pelraro.oauth2.access"));
        return account;
    }
}
