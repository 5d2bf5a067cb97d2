package ru.pelraro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;

/**
 * The program's start: the splash goes on to the login screen without an account, and to the mail list of the inbox
 * once an account is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    private MailApplication app;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getPackageName());
    }

    @Test
    public void withoutAnAccountTheSplashGoesToTheLoginScreen() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Intent login = waitFor(() -> AccountService.loginScreenAsked(app));
        assertEquals(MailRuLoginActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MailRuLoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(com.my.mail.R.id.sign_in_button));
    }

    @Test
    public void afterLoginTheAppOpensTheInboxWithItsLetters() throws Exception {
        SignedIn.addAlice(app);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent main = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SlideStackActivity.class.getName(), main.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SlideStackActivity.class, main).setup().get();

        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), "Quarterly report")));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        T result;
        while ((result = condition.call()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return result;
    }
}
